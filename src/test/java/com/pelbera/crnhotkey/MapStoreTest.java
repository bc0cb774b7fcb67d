/*
 * Tests MapStore directly, without the screen. A region file whose magic is altered loads as
 * absent. A failed capture of an unloaded chunk blocks that chunk until a retry time, and the
 * thirteenth region held in memory pushes the oldest changed one to disk. World and dimension keys
 * are built from the server address or the level name, with characters such as spaces, ! and :
 * turned into underscores.
 */
package com.pelbera.crnhotkey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import org.junit.jupiter.api.Test;

class MapStoreTest extends TestHost {
    @Test
    void regionFileWithAnotherMagicIsReadAsAbsent() throws IOException {
        // Makes one region on disk: the tick captures chunk 0/0, and leave() writes the store and
        // closes it.
        fillChunk(join(dir, OVERWORLD), 0, 0, 0x808080, (x, z) -> 64);
        MC.tick();
        leave();
        byte[] raw;
        try (InputStream in = new GZIPInputStream(Files.newInputStream(region(0, 0)))) {
            raw = in.readAllBytes();
        }
        // Byte 0 of the unpacked file is the first byte of the magic; changing only that byte
        // makes the whole region read as absent instead of failing the join.
        raw[0] = 'X';
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(region(0, 0)))) {
            out.write(raw);
        }
        join(dir, OVERWORLD);
        assertNull(MapStore.forCurrentWorld(MC).get(0, 0));
    }

    @Test
    void unloadedChunkIsBlockedUntilItsRetryTime() {
        ClientLevel level = join(dir, OVERWORLD);
        MC.tick();                                                    // in the world: the mod closes its store on leaving
        MapStore store = MapStore.forCurrentWorld(MC);
        // Chunk 3/3 is not loaded, so capture gives null and blocks the chunk for 2000 time units:
        // it is still blocked at 2999 and free at 3000.
        assertNull(store.capture(MC, 3, 3, 1000L));
        assertTrue(store.blocked(3, 3, 2999L));
        assertFalse(store.blocked(3, 3, 3000L));
        // Once the chunk is loaded, it captures at the retry time.
        fillChunk(level, 3, 3, 0x808080, (x, z) -> 64);
        assertNotNull(store.capture(MC, 3, 3, 3000L));
    }

    @Test
    void thirteenthRegionPushesTheEldestChangedOneToDisk() {
        ClientLevel level = join(dir, OVERWORLD);
        MC.tick();                                                    // in the world: the mod closes its store on leaving
        MapStore store = MapStore.forCurrentWorld(MC);
        // Chunk x 32 * i falls in region i, so each pass adds one region. Only the thirteenth
        // pushes region 0, the oldest changed one, to disk, and region 1 stays in memory.
        for (int i = 0; i < 13; i++) {
            level.loadChunk(32 * i, 0);
            store.capture(MC, 32 * i, 0, 0L);
            assertEquals(i == 12, Files.exists(region(0, 0)));
        }
        assertFalse(Files.exists(region(1, 0)));
    }

    @Test
    void worldKeyIsTheServerAddressElseTheLevelName() {
        join(dir, "minecraft:the_nether");
        // Spaces and ! in the level name become underscores; in the dimension key, the colon does
        // too.
        MC.singleplayerServer = new IntegratedServer("Meine Welt!");
        assertEquals("Meine_Welt_", MapStore.worldKey(MC));
        assertEquals("minecraft_the_nether", MapStore.dimensionKey(MC));
        // A server address takes precedence over the singleplayer level: the key gets the prefix
        // Multiplayer_, keeps the dots and turns the port colon into an underscore.
        MC.currentServer = new ServerData("play.example.net:25565");
        assertEquals("Multiplayer_play.example.net_25565", MapStore.worldKey(MC));
    }
}
