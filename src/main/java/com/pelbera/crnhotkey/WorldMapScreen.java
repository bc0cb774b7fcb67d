package com.pelbera.crnhotkey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

/**
 * Schlichte Weltkarte: zeigt das gespeicherte Terrain aus dem {@link MapStore} in der Draufsicht.
 * Verschieben per Ziehen mit links, Zoomen per Mausrad oder Schaltflächen, Rechtsklick setzt einen
 * Wegpunkt. Wegpunkte lassen sich zusätzlich aus Xaeros Minimap übernehmen.
 *
 * Wo noch nichts erfasst wurde, bleibt die Karte dunkel.
 */
public class WorldMapScreen extends Screen {
    /** Bildschirm-Pixel pro Block bei Zoom 1. */
    private static final double CELL = 4.0;
    private static final double MIN_ZOOM = 0.125;
    private static final double MAX_ZOOM = 8.0;
    private static final int COLOR_UNKNOWN = 0xFF15181C;
    private static final int COLOR_NONE = 0x2C2F33;
    /** Höchstens so viele noch fehlende Chunks werden pro Frame neu erfasst. */
    private static final int CHUNKS_PER_FRAME = 8;

    /** Obergrenze für die Anzahl gezeichneter Kartenzellen pro Frame - darüber wird die Gitterweite
     * in {@link #renderTerrain} vergröbert. */
    private static final int MAX_CELLS_PER_FRAME = 40_000;

    /** Standardfarbe für neue Wegpunkte und für Altzeilen ohne eigene Farbe. */
    private static final int WAYPOINT_DEFAULT = 0xFFFFD000;

    /** Xaero speichert für Wegpunkte nur einen Farbindex 0-15 - dies ist die zugehörige RGB-Tabelle. */
    private static final int[] XAERO_COLORS = {
            0x000000,
            0x0000AA,
            0x00AA00,
            0x00AAAA,
            0xAA0000,
            0xAA00AA,
            0xFFAA00,
            0xAAAAAA,
            0x555555,
            0x5555FF,
            0x55FF55,
            0x55FFFF,
            0xFF5555,
            0xFF55FF,
            0xFFFF55,
            0xFFFFFF
    };

    private final Minecraft mc = Minecraft.m_91087_();

    /** Persistenter Kartenspeicher der aktuellen Welt+Dimension (siehe {@link MapStore}) - wird beim
     * ersten Rendern geholt und beim Schließen ({@link #m_7379_}) gespeichert. */
    private MapStore store;

    private final List<Waypoint> waypoints = new ArrayList<>();
    /** Wegpunktdatei war vorhanden, ließ sich aber nicht lesen - dann wird sie nicht überschrieben. */
    private boolean waypointFileUnreadable = false;

    /** Statuszeile unten links - sonst der Titel, nach dem Xaero-Import eine Ergebnismeldung, bei
     * unlesbarer Wegpunktdatei eine Warnung. */
    private String status = null;
    private long statusUntil = 0L;

    /** Welt-Koordinate (X,Z) im Mittelpunkt der Karte. */
    private double centerX;
    private double centerZ;
    private double zoom = 1.0;

    /** Rechteck der Kartenansicht in Bildschirmkoordinaten, bei jedem Rendern neu berechnet. */
    private int mapLeft;
    private int mapTop;
    private int mapW;
    private int mapH;
    private double dragStartX;
    private double dragStartZ;
    private boolean dragging;

    public WorldMapScreen() {
        super(Component.m_237113_("CRN World Map"));
    }

    /** Speichert den Kartenspeicher, bevor der Screen geschlossen wird. */
    @Override
    public void m_7379_() {
        // Flushed before super closes the screen. store is still null if no world was available
        // during rendering.
        if (store != null) {
            store.flush();
        }
        super.m_7379_();
    }

    @Override
    protected void m_7856_() {
        if (mc.f_91074_ != null) {
            centerX = mc.f_91074_.m_20185_();
            centerZ = mc.f_91074_.m_20189_();
        }
        loadWaypoints();
        layout();

        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> zoomBy(1.25))
                .m_252987_(10, 10, 22, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> zoomBy(1 / 1.25))
                .m_252987_(36, 10, 22, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Spieler"), b -> {
                    if (mc.f_91074_ != null) {
                        centerX = mc.f_91074_.m_20185_();
                        centerZ = mc.f_91074_.m_20189_();
                    }
                })
                .m_252987_(64, 10, 60, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Xaero-Import"), b -> runXaeroImport())
                .m_252987_(130, 10, 94, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Schließen"), b -> m_7379_())
                .m_252987_(f_96543_ - 82, 10, 72, 20).m_253136_());
    }

    private void layout() {
        mapLeft = 10;
        mapTop = 40;
        mapW = Math.max(32, f_96543_ - 20);
        mapH = Math.max(32, f_96544_ - mapTop - 26);
    }

    private double pixelsPerBlock() {
        return CELL * zoom;
    }

    /**
     * screenX and worldXAt are exact inverses of each other; the same holds for screenZ and
     * worldZAt.
     */
    private double screenX(double worldX) {
        return mapLeft + mapW / 2.0 + (worldX - centerX) * pixelsPerBlock();
    }

    private double screenZ(double worldZ) {
        return mapTop + mapH / 2.0 + (worldZ - centerZ) * pixelsPerBlock();
    }

    private double worldXAt(double screenX) {
        return centerX + (screenX - mapLeft - mapW / 2.0) / pixelsPerBlock();
    }

    private double worldZAt(double screenZ) {
        return centerZ + (screenZ - mapTop - mapH / 2.0) / pixelsPerBlock();
    }

    private boolean inMap(double sx, double sz) {
        // A half-open range: the right and bottom edges themselves lie outside the map.
        return sx >= mapLeft && sx < mapLeft + mapW && sz >= mapTop && sz < mapTop + mapH;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame, so a resized window is picked up without reinitialising. The map
        // is never smaller than 32x32 pixels.
        layout();
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF101214);
        g.m_280509_(mapLeft - 2, mapTop - 2, mapLeft + mapW + 2, mapTop + mapH + 2, 0xFF303030);

        g.m_280588_(mapLeft, mapTop, mapLeft + mapW, mapTop + mapH);
        renderTerrain(g);
        renderWaypoints(g);
        renderPlayer(g);
        g.m_280618_();

        renderFooter(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderTerrain(GuiGraphics g) {
        if (mc.f_91073_ == null) {
            return;
        }
        // Kartenspeicher lazy holen - erst ab hier gibt es eine Welt.
        if (store == null) {
            store = MapStore.forCurrentWorld(mc);
        }
        if (store == null) {
            return;
        }

        // Gitterweite so vergröbern, dass höchstens etwa MAX_CELLS_PER_FRAME Zellen gezeichnet werden
        // und jede Zelle mindestens einen Bildschirmpixel groß ist.
        double ppb = pixelsPerBlock();
        // The smallest cell size in screen pixels keeps the drawn cell count near
        // MAX_CELLS_PER_FRAME. For example, a 1000x600 map has 600000 pixels, 600000 / 40000 = 15,
        // and the square root gives about 3.9 pixels. At zoom 1 (4 pixels per block) step is 1. At
        // zoom 0.125 (0.5 pixels per block) step is ceil(3.9 / 0.5) = 8 blocks per cell.
        double minCellPixels = Math.max(1, Math.sqrt((double) mapW * mapH / MAX_CELLS_PER_FRAME));
        int step = Math.max(1, (int) Math.ceil(minCellPixels / ppb));

        // The bounds are padded by one step and snapped to multiples of step, so partly visible
        // edge cells are still drawn. The same world positions are also sampled wherever the view
        // is panned.
        int x0 = snap((int) Math.floor(worldXAt(mapLeft)) - step, step);
        int x1 = snap((int) Math.floor(worldXAt(mapLeft + mapW)) + step, step);
        int z0 = snap((int) Math.floor(worldZAt(mapTop)) - step, step);
        int z1 = snap((int) Math.floor(worldZAt(mapTop + mapH)) + step, step);

        int budget = CHUNKS_PER_FRAME;
        long now = System.currentTimeMillis();

        for (int wz = z0; wz <= z1; wz += step) {
            // Zellgrenzen über floor der nächsten Kante bestimmen, damit keine Lücken entstehen;
            // jede Zelle ist mindestens einen Pixel hoch.
            int sz = (int) Math.floor(screenZ(wz));
            int sz2 = (int) Math.floor(screenZ(wz + step));
            if (sz2 <= sz) {
                sz2 = sz + 1;
            }
            for (int wx = x0; wx <= x1; wx += step) {
                // An arithmetic shift floors for negatives as well, e.g. -1 >> 4 = -1. That
                // matches the & 15 in indexIn, where -1 & 15 = 15 is the last column of that tile.
                int cx = wx >> 4;
                int cz = wz >> 4;
                MapStore.Tile t = store.get(cx, cz);
                // At most CHUNKS_PER_FRAME missing chunks are captured per frame. The rest are
                // drawn as COLOR_UNKNOWN this frame and tried again on later frames. Chunks the
                // store reports as blocked at time now are skipped.
                if (t == null && budget > 0 && !store.blocked(cx, cz, now)) {
                    budget--;
                    t = store.capture(mc, cx, cz, now);
                }
                int color = t == null ? COLOR_UNKNOWN : shade(t, wx, wz, step);
                int sx = (int) Math.floor(screenX(wx));
                int sx2 = (int) Math.floor(screenX(wx + step));
                if (sx2 <= sx) {
                    sx2 = sx + 1;
                }
                g.m_280509_(sx, sz, sx2, sz2, color);
            }
        }
    }

    /** Index innerhalb eines 16x16-Tiles (zeilenweise, lokales x=worldX&15, z=worldZ&15) für einen
     * Weltpunkt. */
    private static int indexIn(int worldX, int worldZ) {
        return (worldZ & 15) * 16 + (worldX & 15);
    }

    /** Höhen-Schummerung: Liegt der nördliche Nachbar bei {@code worldZ-step} tiefer, wird aufgehellt,
     * liegt er höher, abgedunkelt. Ist der Nachbar nicht im Speicher, bleibt die Farbe unverändert. */
    private int shade(MapStore.Tile t, int worldX, int worldZ, int step) {
        int i = indexIn(worldX, worldZ);
        int argb = t.argb[i];
        int y = t.y[i];
        double f = 1.0;
        // The neighbour is read with getCached only, so shading never triggers a capture. The
        // neighbour step blocks north may lie in a different tile, which is why the chunk and
        // index are computed from worldZ - step.
        MapStore.Tile n = store.getCached(worldX >> 4, (worldZ - step) >> 4);
        if (n != null) {
            int ny = n.y[indexIn(worldX, worldZ - step)];
            if (y > ny) {
                f = 1.15;
            } else if (y < ny) {
                f = 0.82;
            }
        }
        if (f == 1.0) {
            return argb;
        }
        // The factor is applied per channel and clamped, e.g. 200 * 1.15 = 230, but 240 * 1.15 =
        // 276 is clamped to 255. The result is always fully opaque, whatever alpha the tile had.
        int r = clamp((int) (((argb >> 16) & 255) * f));
        int gr = clamp((int) (((argb >> 8) & 255) * f));
        int b = clamp((int) ((argb & 255) * f));
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private void renderPlayer(GuiGraphics g) {
        if (mc.f_91074_ == null) {
            return;
        }
        int px = (int) Math.round(screenX(mc.f_91074_.m_20185_()));
        int pz = (int) Math.round(screenZ(mc.f_91074_.m_20189_()));
        // Spielermarker: rotes Quadrat mit weißem Kreuz
        g.m_280509_(px - 4, pz - 4, px + 4, pz + 4, 0xFFFF4040);
        g.m_280509_(px - 1, pz - 7, px + 1, pz + 7, 0xFFFFFFFF);
        g.m_280509_(px - 7, pz - 1, px + 7, pz + 1, 0xFFFFFFFF);
    }

    private void renderWaypoints(GuiGraphics g) {
        for (Waypoint wp : waypoints) {
            int x = (int) Math.round(screenX(wp.x));
            int z = (int) Math.round(screenZ(wp.z));
            if (!inMap(x, z)) {
                continue;
            }
            g.m_280509_(x - 4, z - 4, x + 5, z + 5, 0xFF000000);
            g.m_280509_(x - 3, z - 3, x + 4, z + 4, wp.color);
            g.m_280614_(f_96547_, Component.m_237113_(wp.name), x + 7, z - 4, 0xFFFFFFFF, true);
        }
    }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        // The status message is cleared lazily here, 8000 ms after setStatus. The title is shown
        // again after that.
        if (status != null && System.currentTimeMillis() > statusUntil) {
            status = null;
        }
        Component left = status != null ? Component.m_237113_(status) : f_96539_;
        g.m_280614_(f_96547_, left, 10, f_96544_ - 20, status != null ? 0xFFFFD000 : 0xFFFFFFFF, true);

        String right;
        if (inMap(mouseX, mouseY)) {
            right = String.format("Cursor  X %.0f  Z %.0f   Zoom %.2fx", worldXAt(mouseX), worldZAt(mouseY), zoom);
        } else if (mc.f_91074_ != null) {
            right = String.format("Spieler  X %.0f  Z %.0f   Zoom %.2fx", mc.f_91074_.m_20185_(), mc.f_91074_.m_20189_(),
                    zoom);
        } else {
            right = String.format("Zoom %.2fx", zoom);
        }
        g.m_280614_(f_96547_, Component.m_237113_(right), f_96543_ - f_96547_.m_92895_(right) - 10, f_96544_ - 20,
                0xFFFFFFFF, true);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click outside the map falls through to super, so the buttons keep working.
        if (button == 0 && inMap(mouseX, mouseY)) {
            dragging = true;
            dragStartX = mouseX;
            dragStartZ = mouseY;
        } else if (button == 1) {
            addWaypointAt(mouseX, mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            dragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            // Dividing by pixels per block turns the mouse movement into blocks. The start is
            // reset after each event, so every drag event applies only the movement since the
            // previous one.
            centerX -= (mouseX - dragStartX) / pixelsPerBlock();
            centerZ -= (mouseY - dragStartZ) / pixelsPerBlock();
            dragStartX = mouseX;
            dragStartZ = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A zero delta is reported as not handled.
        if (delta == 0) {
            return false;
        }
        if (!inMap(mouseX, mouseY)) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        double before = zoom;
        double anchorX = worldXAt(mouseX);
        double anchorZ = worldZAt(mouseY);
        // The world point under the cursor is taken before zooming. The centre is then recomputed
        // below so that worldXAt(mouseX) and worldZAt(mouseY) return that same point afterwards.
        // If the clamp leaves zoom unchanged, the centre is not moved.
        zoom = clampZoom(delta > 0 ? zoom * 1.2 : zoom / 1.2);
        if (zoom == before) {
            return true;
        }
        // Zoom zum Mauszeiger statt zur Mitte - der Punkt unter dem Cursor bleibt stehen
        centerX = anchorX - (mouseX - mapLeft - mapW / 2.0) / pixelsPerBlock();
        centerZ = anchorZ - (mouseY - mapTop - mapH / 2.0) / pixelsPerBlock();
        return true;
    }

    private void zoomBy(double factor) {
        zoom = clampZoom(zoom * factor);
    }

    private double clampZoom(double v) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, v));
    }

    private void addWaypointAt(double mouseX, double mouseY) {
        if (!inMap(mouseX, mouseY)) {
            return;
        }
        int x = (int) Math.round(worldXAt(mouseX));
        int z = (int) Math.round(worldZAt(mouseY));
        // The number in the default name is the list size plus one, so it can repeat an earlier
        // name after edits to the file.
        waypoints.add(new Waypoint("Waypoint " + (waypoints.size() + 1), x, heightAt(x, z), z, WAYPOINT_DEFAULT));
        saveWaypoints();
    }

    /** Anfangshöhe für einen neuen Wegpunkt: aus dem Kartenspeicher, falls das Terrain dort schon
     * erfasst ist, sonst die Spielerhöhe, sonst 64. */
    private int heightAt(int worldX, int worldZ) {
        // getCached only, so choosing a height never captures terrain. The index uses the same &
        // 15 as rendering, so negative coordinates work.
        MapStore.Tile t = store == null ? null : store.getCached(worldX >> 4, worldZ >> 4);
        if (t != null) {
            return t.y[indexIn(worldX, worldZ)];
        }
        if (mc.f_91074_ != null) {
            return (int) Math.round(mc.f_91074_.m_20186_());
        }
        return 64;
    }

    /** Eine Datei pro Welt und Dimension ({@code config/crnbackpackhotkey/waypoints/<welt>/<dimension>.txt}),
     * damit Overworld-Marker nicht im Nether oder End auftauchen. Die alte gemeinsame Datei
     * ({@link #legacyWaypointFile}) wird nur noch gelesen, nie geschrieben. */
    private Path waypointFile() {
        return mc.f_91069_.toPath().resolve("config").resolve("crnbackpackhotkey").resolve("waypoints")
                .resolve(worldKey()).resolve(dimensionKey() + ".txt");
    }

    private Path legacyWaypointFile() {
        return mc.f_91069_.toPath().resolve("config").resolve("crnbackpackhotkey").resolve("waypoints.txt");
    }

    /** Weltschlüssel, wie ihn der {@link MapStore} bildet. */
    private String worldKey() {
        return MapStore.worldKey(mc);
    }

    /** Dimensionsschlüssel, wie ihn der {@link MapStore} bildet. */
    private String dimensionKey() {
        return MapStore.dimensionKey(mc);
    }

    private static String sanitize(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Host-Teil für Xaeros Mehrspielerordner: entfernt bei IPv6-Literalen die Klammern und sonst einen
     * einzelnen Port, danach werden verbliebene ':' durch '.' ersetzt. */
    private static String xaeroHostKey(String address) {
        // Example: "host:25565" becomes "host", and "[1:2]:3" becomes "1.2". An unbracketed
        // address with several colons keeps all its parts, with the colons turned into dots. "[]"
        // is left as it is, because close must be above 1.
        String host = address.trim();
        if (host.startsWith("[")) {
            int close = host.indexOf(']');
            if (close > 1) {
                host = host.substring(1, close);
            }
        } else {
            int first = host.indexOf(':');
            if (first > 0 && first == host.lastIndexOf(':')) {
                host = host.substring(0, first);
            }
        }
        return host.replace(':', '.');
    }

    private void loadWaypoints() {
        waypoints.clear();
        // The flag is reset on every load, so a file that has become readable can be saved again.
        waypointFileUnreadable = false;
        Path p = waypointFile();
        // An existing per-dimension file wins even if it is empty. The legacy file is read only
        // when that file is missing, and the next save writes to the per-dimension file.
        if (Files.exists(p)) {
            readInto(p);
            return;
        }
        // Gibt es noch keine eigene Datei, die alte gemeinsame Datei lesen.
        Path alt = legacyWaypointFile();
        if (Files.exists(alt)) {
            readInto(alt);
        }
    }

    /** Format: Name<TAB>X<TAB>Y<TAB>Z<TAB>Farbe (ARGB hex). Altzeilen mit nur Name<TAB>X<TAB>Z bekommen
     * Höhe 64 und die Standardfarbe. Leere Zeilen und Kommentarzeilen mit '#' werden übersprungen. */
    private void readInto(Path p) {
        try {
            for (String line : Files.readAllLines(p)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] a = line.split("\t");
                try {
                    // Lines with 4 fields, or with 1 or 2 fields, are silently ignored. Only 3
                    // fields or 5 and more are understood, and extra fields after the fifth are
                    // dropped.
                    if (a.length >= 5) {
                        waypoints.add(new Waypoint(a[0], Double.parseDouble(a[1]), Integer.parseInt(a[2]),
                                Double.parseDouble(a[3]), (int) Long.parseLong(a[4], 16)));
                    } else if (a.length == 3) {
                        waypoints.add(new Waypoint(a[0], Double.parseDouble(a[1]), 64,
                                Double.parseDouble(a[2]), WAYPOINT_DEFAULT));
                    }
                } catch (NumberFormatException ignored) {
                    // Kaputte einzelne Zeile darf Rest nicht mitreißen
                }
            }
        } catch (Exception e) {
            // Any failure reading the whole file sets the flag, which from then on blocks
            // saveWaypoints. Waypoints parsed before the failure stay in the list.
            waypointFileUnreadable = true;
        }
    }

    private void saveWaypoints() {
        if (waypointFileUnreadable) {
            setStatus("Wegpunktdatei nicht lesbar – wird nicht überschrieben");
            return;
        }
        Path p = waypointFile();
        try {
            // A write failure is ignored. The waypoint then stays in memory only until the next
            // load.
            Files.createDirectories(p.getParent());
            List<String> lines = new ArrayList<>();
            lines.add("# CRN Waypoints v2 - Name<TAB>X<TAB>Y<TAB>Z<TAB>FarbeARGB(hex)");
            for (Waypoint w : waypoints) {
                // The (long) cast truncates towards zero, so -3.7 is written as -3. Right-click
                // waypoints are already rounded integers.
                lines.add(w.name + "\t" + (long) w.x + "\t" + w.y + "\t" + (long) w.z + "\t"
                        + String.format(Locale.ROOT, "%08X", w.color));
            }
            Files.write(p, lines);
        } catch (IOException ignored) {
        }
    }

    // --- Xaero-Import ------------------------------------------------------------------------
    // Liest die Wegpunktdateien von Xaeros Minimap direkt von der Platte
    // (xaero/minimap/<welt>/dim%<ID>/*.txt) und übernimmt sie in unsere eigene Datei.

    private void runXaeroImport() {
        try {
            // A negative n means no matching Xaero folder was found, 0 means a folder was found
            // but everything was already known. The file is written only when something was added.
            int n = importFromXaero();
            if (n > 0) {
                setStatus(n + " Wegpunkte aus Xaero übernommen");
                saveWaypoints();
            } else if (n == 0) {
                setStatus("Xaero-Daten gefunden – nichts Neues zu übernehmen");
            } else {
                setStatus("Keine passenden Xaero-Daten für diese Welt gefunden (" + xaeroWorldCount()
                        + " Xaero-Welten vorhanden)");
            }
        } catch (Exception e) {
            setStatus("Xaero-Import fehlgeschlagen: " + e.getClass().getSimpleName());
        }
    }

    private void setStatus(String text) {
        status = text;
        statusUntil = System.currentTimeMillis() + 8_000L;
    }

    /**
     * @return Anzahl neu übernommener Wegpunkte, oder -1 wenn gar keine passenden Xaero-Daten gefunden
     * wurden
     */
    private int importFromXaero() throws IOException {
        Path base = mc.f_91069_.toPath().resolve("xaero").resolve("minimap");
        if (!Files.isDirectory(base)) {
            return -1;
        }
        Path worldDir = findXaeroWorldDir(base);
        if (worldDir == null) {
            return -1;
        }
        Path dimDir = worldDir.resolve("dim%" + xaeroDimensionId());
        if (!Files.isDirectory(dimDir)) {
            return -1;
        }
        int added = 0;
        // Alle .txt-Dateien direkt im Dimensionsordner
        List<Path> files;
        try (Stream<Path> st = Files.list(dimDir)) {
            files = st.filter(x -> x.getFileName().toString().endsWith(".txt")).toList();
        }
        for (Path file : files) {
            for (String line : Files.readAllLines(file)) {
                Waypoint w = parseXaeroLine(line);
                // Each accepted waypoint is added to the list immediately, so duplicates within
                // the same import run are also filtered out.
                if (w != null && !alreadyKnown(w)) {
                    waypoints.add(w);
                    added++;
                }
            }
        }
        return added;
    }

    private Path findXaeroWorldDir(Path base) throws IOException {
        // Zuerst unser eigener Weltschlüssel als Ordnername.
        Path exact = base.resolve(worldKey());
        if (Files.isDirectory(exact)) {
            return exact;
        }
        // Sonst Xaeros Mehrspielerordner: Multiplayer_<host>.
        ServerData sd = mc.m_91089_();
        if (sd != null && sd.f_105363_ != null && !sd.f_105363_.isEmpty()) {
            Path alt = base.resolve("Multiplayer_" + xaeroHostKey(sd.f_105363_));
            if (Files.isDirectory(alt)) {
                return alt;
            }
        }
        // Im Einzelspieler den Levelnamen direkt als Ordnername versuchen.
        IntegratedServer is = mc.m_91092_();
        if (is != null) {
            Path raw = base.resolve(is.m_129910_().m_5462_());
            if (Files.isDirectory(raw)) {
                return raw;
            }
        }
        // Sonst den einzigen Weltordner mit Wegpunkten für diese Dimension nehmen; gibt es mehrere,
        // lieber gar keinen als womöglich fremde Wegpunkte.
        Path only = null;
        List<Path> dirs;
        try (Stream<Path> st = Files.list(base)) {
            dirs = st.filter(dir -> Files.isDirectory(dir)).toList();
        }
        for (Path d : dirs) {
            if (!hasWaypointFiles(d)) {
                continue;
            }
            if (only != null) {
                return null;
            }
            only = d;
        }
        return only;
    }

    /** Gibt es in diesem Weltordner .txt-Wegpunktdateien für die aktive Dimension? */
    private boolean hasWaypointFiles(Path worldDir) {
        Path dim = worldDir.resolve("dim%" + xaeroDimensionId());
        if (!Files.isDirectory(dim)) {
            return false;
        }
        try {
            try (Stream<Path> st = Files.list(dim)) {
                return st.anyMatch(x -> x.getFileName().toString().endsWith(".txt"));
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Anzahl der Xaero-Weltordner unter {@code xaero/minimap} - nur für die Fehlermeldung, wenn
     * {@link #findXaeroWorldDir} keinen eindeutigen Treffer lieferte. */
    private int xaeroWorldCount() {
        Path base = mc.f_91069_.toPath().resolve("xaero").resolve("minimap");
        if (!Files.isDirectory(base)) {
            return 0;
        }
        try {
            try (Stream<Path> st = Files.list(base)) {
                return (int) st.filter(dir -> Files.isDirectory(dir)).count();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Xaeros Dimensionsnummer: Nether -1, End 1, sonst 0. */
    private int xaeroDimensionId() {
        // Dimensions other than the two named ones all map to folder dim%0.
        if (mc.f_91073_ == null) {
            return 0;
        }
        String d = mc.f_91073_.m_46472_().m_135782_().toString();
        if (d.equals("minecraft:the_nether")) {
            return -1;
        }
        if (d.equals("minecraft:the_end")) {
            return 1;
        }
        return 0;
    }

    /**
     * Xaero-Zeile: {@code waypoint:<name>:<feld>:<x>:<y>:<z>:<farbindex>:...} mit mindestens 13 Feldern.
     * Der Name darf selbst Doppelpunkte enthalten - überzählige Felder am Anfang werden deshalb wieder
     * zum Namen zusammengesetzt.
     */
    private Waypoint parseXaeroLine(String line) {
        if (line == null || !line.startsWith("waypoint:")) {
            return null;
        }
        String[] p = line.substring("waypoint:".length()).split(":");
        if (p.length < 13) {
            return null;
        }
        // Xaero lines have 13 fields after the prefix, and extra fields are the name's own colons.
        // With 14 fields, extra is 1, the name is p[0]:p[1], and x is p[3]. With 13 fields, the
        // name is p[0], p[1] is skipped, and x is p[2].
        int extra = p.length - 13; // überzählige Felder gehören zum Namen
        StringBuilder name = new StringBuilder(p[0]);
        for (int i = 1; i <= extra; i++) {
            name.append(':').append(p[i]);
        }
        try {
            int x    = Integer.parseInt(p[extra+2]);
            int y    = Integer.parseInt(p[extra+3]);
            int z    = Integer.parseInt(p[extra+4]);
            int idx  = Integer.parseInt(p[extra+5]);
            // floorMod keeps any index inside the table, negatives included: -1 maps to 15 and 17
            // maps to 1.
            int rgb  = XAERO_COLORS[Math.floorMod(idx, XAERO_COLORS.length)];
            // Leere Namen bekommen einen Platzhalter
            String n = name.toString().trim();
            if (n.isEmpty()) {
                n = "Xaero-Wegpunkt";
            }
            // Farbe voll deckend
            return new Waypoint(n, x, y, z, 0xFF000000 | rgb);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Als bekannt gilt ein Wegpunkt mit gleichem Namen und gleichen ganzzahligen X/Z. */
    private boolean alreadyKnown(Waypoint w) {
        for (Waypoint e : waypoints) {
            if (e.name.equals(w.name)
                    && (long) e.x == (long) w.x && (long) e.z == (long) w.z) {
                return true;
            }
        }
        return false;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * floorDiv rounds towards negative infinity, so snap(-5, 4) is -8 and not -4. Negative
     * coordinates stay on the same grid as positive ones.
     */
    private static int snap(int value, int step) {
        return Math.floorDiv(value, step) * step;
    }

    private record Waypoint(String name, double x, int y, double z, int color) {
    }
}
