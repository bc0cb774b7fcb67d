package com.pelbera.crnhotkey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Loads, keeps and saves the map data on the client as files.
 *
 * Layout on the disk (all in the config folder):
 *   .minecraft/config/crnbackpackhotkey/mapdata/<world>/<dimension>/r.<x>.<z>.crnmap
 *
 * x/z are the REGION coordinates (one file per 32x32 = 1024 chunks). Each region
 * contains, for every chunk that has been captured:
 *   - 16x16 pixel terrain colors (stored as RGB),
 *   - per pixel the y of the topmost block.
 * <world> is the server address in multiplayer and the level name in singleplayer,
 * <dimension> is the namespaced dimension name.
 */
public final class MapStore {

    public static final int REGION_CHUNKS = 32;                 // chunks per axis in a region
    private static final int TILES_PER_REGION = REGION_CHUNKS * REGION_CHUNKS;
    private static final int MAGIC = 0x43524E4D;                 // CRNM
    private static final byte VERSION = 1;

    /** Maximum number of regions held in memory (LRU). */
    private static final int MAX_REGIONS_IN_MEMORY = 12;
    /** How long to wait before an unloaded chunk is tried again. */
    private static final long RETRY_MS = 2000L;
    /** Fallback pixel color where a block has no map color. */
    private static final int COLOR_NONE = 0x2C2F33;

    // ---------- singleton for the current world/dimension ----------
    private static MapStore current;
    private static String currentId;

    private static int scanCursor = 0;

    private final Path dir;
    private final LinkedHashMap<Long, Region> regions = new LinkedHashMap<Long, Region>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Region> eldest) {
            if (size() <= MAX_REGIONS_IN_MEMORY) return false;
            if (eldest.getValue().dirty) write(eldest.getKey(), eldest.getValue());
            return true;
        }
    };
    /** Regions that were already tried and do not have a file (not to read them again and again). */
    private final Set<Long> noFile = new HashSet<>();
    /** Chunks that may be scanned again after this moment (key -> deadline). */
    private final Map<Long, Long> retryAt = new HashMap<>();

    // ------------------------------------------------------------------
    //  Path / instance
    // ------------------------------------------------------------------

    private MapStore(Path dir) {
        this.dir = dir;
    }

    public static MapStore forCurrentWorld(Minecraft mc) {
        if (mc == null || mc.f_91073_ == null) return null;
        String id = worldKey(mc) + "/" + dimensionKey(mc);
        if (current != null && id.equals(currentId)) return current;
        if (current != null) current.flush();
        current = new MapStore(mc.f_91069_.toPath()
                .resolve("config").resolve("crnbackpackhotkey").resolve("mapdata")
                .resolve(worldKey(mc)).resolve(dimensionKey(mc)));
        currentId = id;
        scanCursor = 0;
        return current;
    }

    public static void closeCurrent() {
        if (current != null) current.flush();
        current = null;
        currentId = null;
    }

    // ------------------------------------------------------------------
    //  Data access
    // ------------------------------------------------------------------

    /** @return the data of this chunk (it may load from disk) otherwise {@code null}. */
    public Tile get(int chunkX, int chunkZ) {
        Region r = region(chunkX >> 5, chunkZ >> 5, true);
        return r == null ? null : r.tiles[index(chunkX, chunkZ)];
    }

    /** @return only the data in memory, without read access. */
    public Tile getCached(int chunkX, int chunkZ) {
        Region r = regions.get(key(chunkX >> 5, chunkZ >> 5));
        return r == null ? null : r.tiles[index(chunkX, chunkZ)];
    }

    public boolean blocked(int chunkX, int chunkZ, long now) {
        Long until = retryAt.get(key(chunkX, chunkZ));
        return until != null && now < until;
    }

    /** Captures a chunk from the client. */
    public Tile capture(Minecraft mc, int chunkX, int chunkZ, long now) {
        if (mc.f_91073_ == null) return null;
        if (!mc.f_91073_.m_7726_().m_5563_(chunkX, chunkZ)) {
            retryAt.put(key(chunkX, chunkZ), now + RETRY_MS);
            return null;
        }
        Tile t = new Tile();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int baseX = chunkX << 4, baseZ = chunkZ << 4;
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                BlockPos surface = mc.f_91073_.m_5452_(Heightmap.Types.WORLD_SURFACE,
                        cursor.m_122178_(baseX + dx, 0, baseZ + dz));
                BlockPos below = surface.m_7495_();
                BlockState state = mc.f_91073_.m_8055_(below);
                MapColor mapColor = state.m_284242_(mc.f_91073_, below);
                int rgb = mapColor != null && mapColor.f_283871_ != 0 ? mapColor.f_283871_ : COLOR_NONE;
                int i = dz * 16 + dx;
                t.argb[i] = 0xFF000000 | rgb;
                t.y[i] = (short) below.m_123342_();
            }
        }
        Region r = region(chunkX >> 5, chunkZ >> 5, true);
        if (r == null) r = createRegion(chunkX >> 5, chunkZ >> 5);
        r.tiles[index(chunkX, chunkZ)] = t;
        r.dirty = true;
        retryAt.remove(key(chunkX, chunkZ));
        return t;
    }

    /**
     * The map fills up gradually: each call captures at most {@code perTick} missing,
     * loaded chunks from the square around the player, continuing where the previous
     * call stopped. Over time the map grows up to the render distance.
     */
    public static void captureAround(Minecraft mc, int perTick) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        MapStore s = forCurrentWorld(mc);
        if (s == null) return;

        int r = 8;
        try {
            // Scan radius follows the render distance, clamped to 2..16 chunks.
            r = Math.max(2, Math.min(16, mc.f_91066_.m_231984_().m_231551_()));
        } catch (Throwable ignored) { /* keep the default radius */ }
        int side = r * 2 + 1;
        int total = side * side;
        int pcx = mc.f_91074_.m_20183_().m_123341_() >> 4;
        int pcz = mc.f_91074_.m_20183_().m_123343_() >> 4;
        long now = System.currentTimeMillis();
        int done = 0, scanned = 0;
        while (scanned < total && done < perTick) {
            int i = (scanCursor + scanned) % total;
            scanned++;
            int cx = pcx - r + (i % side);
            int cz = pcz - r + (i / side);
            if (s.get(cx, cz) != null) continue;          // already in the map
            if (s.blocked(cx, cz, now)) continue;            // retry soon
            if (s.capture(mc, cx, cz, now) != null) done++;
        }
        scanCursor = (scanCursor + scanned) % total;
    }

    // ------------------------------------------------------------------
    //  Regions
    // ------------------------------------------------------------------

    private Region region(int regionX, int regionZ, boolean loadFromDisk) {
        long k = key(regionX, regionZ);
        Region r = regions.get(k);
        if (r != null) return r;
        if (!loadFromDisk || noFile.contains(k)) return null;
        r = read(regionX, regionZ);
        if (r == null) {
            noFile.add(k);
            return null;
        }
        regions.put(k, r);
        return r;
    }

    private Region createRegion(int regionX, int regionZ) {
        long k = key(regionX, regionZ);
        Region r = new Region();
        regions.put(k, r);
        noFile.remove(k);
        return r;
    }

    private Path fileFor(int regionX, int regionZ) {
        return dir.resolve("r." + regionX + "." + regionZ + ".crnmap");
    }

    private Region read(int regionX, int regionZ) {
        Path p = fileFor(regionX, regionZ);
        if (!Files.isRegularFile(p)) return null;
        try (InputStream in = Files.newInputStream(p);
             DataInputStream d = new DataInputStream(new GZIPInputStream(new BufferedInputStream(in)))) {
            if (d.readInt() != MAGIC || d.readByte() != VERSION) return null;
            d.readInt();          // stored region x
            d.readInt();          // stored region z
            Region r = new Region();
            boolean[] present = new boolean[TILES_PER_REGION];
            for (int i = 0; i < TILES_PER_REGION; i++) present[i] = d.readBoolean();
            for (int i = 0; i < TILES_PER_REGION; i++) {
                if (!present[i]) continue;
                Tile t = new Tile();
                for (int j = 0; j < 256; j++) {
                    int rr = d.readUnsignedByte(), gg = d.readUnsignedByte(), bb = d.readUnsignedByte();
                    t.argb[j] = 0xFF000000 | (rr << 16) | (gg << 8) | bb;
                }
                for (int j = 0; j < 256; j++) t.y[j] = d.readShort();
                r.tiles[i] = t;
            }
            return r;
        } catch (IOException e) { return null; }
    }

    private void write(long k, Region r) {
        int regionX = (int) (k >> 32), regionZ = (int) k;
        Path p = fileFor(regionX, regionZ);
        Path tmp = p.resolveSibling(p.getFileName() + ".tmp");     // write in temp -> avoids truncated files on crash
        try {
            Files.createDirectories(dir);
            try (OutputStream out = Files.newOutputStream(tmp);
                 DataOutputStream d = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(out)))) {
                d.writeInt(MAGIC);
                d.writeByte(VERSION);
                d.writeInt(regionX);
                d.writeInt(regionZ);
                for (int i = 0; i < TILES_PER_REGION; i++) d.writeBoolean(r.tiles[i] != null);
                for (int i = 0; i < TILES_PER_REGION; i++) {
                    Tile t = r.tiles[i];
                    if (t == null) continue;
                    for (int j = 0; j < 256; j++) {
                        int c = t.argb[j];
                        d.writeByte((c >> 16) & 0xFF);     // only RGB is stored, alpha is always opaque
                        d.writeByte((c >> 8) & 0xFF);
                        d.writeByte(c & 0xFF);
                    }
                    for (int j = 0; j < 256; j++) d.writeShort(t.y[j]);
                }
            }
            Files.move(tmp, p, StandardCopyOption.REPLACE_EXISTING);
            r.dirty = false;
        } catch (IOException e) {
            try { Files.deleteIfExists(tmp); } catch (IOException ignored) { }
        }
    }

    /** Saves all regions that have changed on the disk (also on world closure). */
    public void flush() {
        for (Map.Entry<Long, Region> e : regions.entrySet()) {
            if (e.getValue().dirty) write(e.getKey(), e.getValue());
        }
    }

    public int cachedTiles() {
        int n = 0;
        for (Region r : regions.values()) for (Tile t : r.tiles) if (t != null) n++;
        return n;
    }

    // ------------------------------------------------------------------
    //  Hilfen / Namen
    // ------------------------------------------------------------------

    private static long key(int high, int low) { return ((long) high << 32) | (low & 0xFFFFFFFFL); }
    private static int index(int chunkX, int chunkZ) { return (chunkZ & 31) * REGION_CHUNKS + (chunkX & 31); }

    /** File system compatible name of the current world (server address or level name). */
    public static String worldKey(Minecraft mc) {
        ServerData sd = mc.m_91089_();
        if (sd != null && sd.f_105363_ != null && !sd.f_105363_.isEmpty()) return "Multiplayer_" + sanitize(sd.f_105363_);
        IntegratedServer is = mc.m_91092_();
        if (is != null) return sanitize(is.m_129910_().m_5462_());
        return "unbekannt";
    }

    /** File system compatible namespaced dimension name, e.g. minecraft_the_end. */
    public static String dimensionKey(Minecraft mc) {
        return mc.f_91073_ == null ? "unbekannt" : sanitize(mc.f_91073_.m_46472_().m_135782_().toString());
    }

    private static String sanitize(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // ------------------------------------------------------------------
    //  Data classes
    // ------------------------------------------------------------------

    /** A captured 16x16 chunk: terrain color and surface height per pillar (ARGB with opaque alpha). */
    public static final class Tile {
        public final int[] argb = new int[256];
        public final short[] y = new short[256];
    }

    private static final class Region {
        final Tile[] tiles = new Tile[TILES_PER_REGION];
        boolean dirty;
    }
}
