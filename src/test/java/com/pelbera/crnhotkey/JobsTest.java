/*
 * Each test joins the singleplayer world Testwelt with a fresh temporary game folder. It drives
 * the mod only through ticks, key presses, clicks and renders, then checks the screen shown, the
 * drawn pixels and texts, and the files under config/crnbackpackhotkey. All tests share the static
 * MC and its key bindings. TestHost therefore leaves the world after each test, which saves the
 * map and drops presses no one consumed.
 */
package com.pelbera.crnhotkey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test for each job of the mod, through the host's part: loader, ticks, keys, clicks, drawing. */
class JobsTest extends TestHost {
    @Test
    void hostLoadsTheModWithBothKeyBindings() {
        // The order is checked as well: the world map binding is registered first, then the
        // navigator binding.
        assertEquals(List.of(CrnBackpackHotkey.WORLD_MAP_KEY, CrnBackpackHotkey.NAVIGATOR_KEY), MC.f_91066_.keyMappings);
        join(dir, OVERWORLD);
        press(GLFW.GLFW_KEY_M);
        assertInstanceOf(WorldMapScreen.class, MC.f_91080_);
    }

    @Test
    void ticksCaptureTwoChunksEachAndSaveRegionsThatTheNextVisitReads() throws IOException {
        ClientLevel level = join(dir, OVERWORLD);
        // Three chunks are loaded, but the first tick caches only two tiles, so capture works
        // through at most two chunks per tick and leaves the third for the next tick.
        for (int cx = 0; cx < 3; cx++) {
            fillChunk(level, cx, 0, 0x336699, (x, z) -> 60 + (x & 3));
        }
        MC.tick();
        MapStore store = MapStore.forCurrentWorld(MC);
        assertEquals(2, store.cachedTiles());
        // Ticks 2 to 599 capture the third chunk but write nothing; the region file first appears
        // on the 600th tick.
        for (int tick = 2; tick < 600; tick++) {
            MC.tick();
        }
        assertEquals(3, store.cachedTiles());
        Path file = region(0, 0);
        assertFalse(Files.exists(file));
        MC.tick();
        // A region file is gzip data that begins with a four-byte magic and then a format version
        // byte of 1.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            assertEquals(0x43524E4D, in.readInt());
            assertEquals(1, in.readByte());
        }
        // Chunk 0/1 is captured after that save, so only the save made on leaving can bring it to
        // disk for the next join to read.
        fillChunk(level, 0, 1, 0x112233, (x, z) -> 70);
        store.capture(MC, 0, 1, 0L);                                  // changed after the last save
        leave();

        join(dir, OVERWORLD);
        MapStore next = MapStore.forCurrentWorld(MC);
        // Colours come back with full alpha added. Height index 3 is local x 3, z 0 (index = z *
        // 16 + x), which is block x 35, so 60 + (35 & 3) = 63. The stored height is that of the
        // top block itself.
        assertEquals(0xFF336699, next.get(2, 0).argb[0]);
        assertEquals(63, next.get(2, 0).y[3]);
        assertEquals(0xFF112233, next.get(0, 1).argb[255]);
    }

    @Test
    void worldMapShowsTerrainPlayerAndFooterAndItsButtonsWork() {
        ClientLevel level = join(dir, OVERWORLD);
        fillChunk(level, 0, 0, 0x808080, (x, z) -> 64);
        MC.tick();
        press(GLFW.GLFW_KEY_M);
        WorldMapScreen screen = (WorldMapScreen) MC.f_91080_;
        GuiGraphics g = render(0, 0);
        // Pixel 288/155 lies in block 0/0; pixel 208/155 lies in block -20/0, which no tick
        // captured, so it keeps the dark unknown colour.
        assertEquals(0xFF808080, g.image.getRGB(288, 155));          // block 0/0, captured
        assertEquals(0xFF15181C, g.image.getRGB(288 - 80, 155));     // block -20/0, unknown
        // The player at 8.5/8.5 sits at pixel 320/187, and 323/190 is still inside its red marker.
        // The footer shows both coordinates as 9.
        assertEquals(0xFFFF4040, g.image.getRGB(323, 190));          // player marker at 8.5/8.5
        assertTrue(g.drawnTexts.containsAll(List.of("CRN World Map", "Spieler  X 9  Z 9   Zoom 1.00x", "Schließen")));

        // A press at 300/200, a 40-pixel drag and a release at 340/200 shift the map by 10 blocks
        // at 4 pixels per block, so the cursor over block 9 now reads X -1.
        click(300, 200, 0);
        screen.m_7979_(340, 200, 0, 40, 0);
        screen.m_6348_(340, 200, 0);
        assertTrue(render(322, 187).drawnTexts.contains("Cursor  X -1  Z 9   Zoom 1.00x"));
        // Spieler recentres the map on the player, undoing the drag. Then + raises the zoom from
        // 1.00 to 1.25, and the cursor two pixels from the player still lands on block 9/9.
        click(90, 20, 0);                                             // "Spieler"
        click(20, 20, 0);                                             // "+"
        assertTrue(render(322, 187).drawnTexts.contains("Cursor  X 9  Z 9   Zoom 1.25x"));

        // Closing the map writes the captured region at once, before the world is left.
        click(594, 20, 0);                                            // "Schließen"
        assertNull(MC.f_91080_);
        assertTrue(Files.exists(region(0, 0)));
    }

    @Test
    void rightClickAddsAWaypointThatIsSavedAndLoadedAgain() throws IOException {
        join(dir, OVERWORLD);
        press(GLFW.GLFW_KEY_M);
        // A right click adds a waypoint. With no chunk captured, its height comes from the player
        // (70), its colour is FFFFD000 and its name counts up from Waypoint 1.
        click(286 + 4 * 2, 153 + 4 * 3, 1);                           // block 2/3
        Path file = waypointFile("Testwelt", "minecraft_overworld");
        assertEquals(List.of(HEADER, "Waypoint 1\t2\t70\t3\tFFFFD000"), Files.readAllLines(file));

        click(594, 20, 0);
        press(GLFW.GLFW_KEY_M);
        // Reopening the map and adding another waypoint appends it to the same file and keeps the
        // first line.
        click(286, 153, 1);                                           // block 0/0
        assertEquals(List.of(HEADER, "Waypoint 1\t2\t70\t3\tFFFFD000", "Waypoint 2\t0\t70\t0\tFFFFD000"),
                Files.readAllLines(file));

        // a file that cannot be read (here written in Latin-1) is not overwritten by the next waypoint
        click(594, 20, 0);
        // The byte 0xF6 on its own is not valid UTF-8. The drawn notice and the unchanged bytes
        // show that the failed read blocks the write.
        byte[] unreadable = "Höhle\t5\t70\t5\tFFFFD000\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Files.write(file, unreadable);
        press(GLFW.GLFW_KEY_M);
        click(286, 153, 1);
        assertTrue(render(0, 0).drawnTexts.contains("Wegpunktdatei nicht lesbar – wird nicht überschrieben"));
        assertArrayEquals(unreadable, Files.readAllBytes(file));
    }

    @Test
    void xaeroImportTakesItsWaypointsOnce() throws IOException {
        join(dir, OVERWORLD);
        // dim%0 is the overworld's folder inside the Xaero folder named after the world.
        Path xaero = Files.createDirectories(dir.resolve("xaero/minimap/Testwelt/dim%0"));
        // The header line is skipped. The first name contains a colon yet survives whole, and an
        // empty name becomes Xaero-Wegpunkt. The two Bahnhof lines differ only in x, so both are
        // kept.
        Files.write(xaero.resolve("mw$default_1.txt"), List.of("#waypoint:name:initials:x:y:z:color:...",
                "waypoint:Bahnhof: Nord:B:100:70:-50:12:false:0:gui.xaero_default:false:0:0:false",
                "waypoint::X:1:64:2:3:false:0:gui.xaero_default:false:0:0:false",
                "waypoint:Bahnhof: Nord:B:101:70:-50:12:false:0:gui.xaero_default:false:0:0:false"));
        press(GLFW.GLFW_KEY_M);
        click(177, 20, 0);                                            // "Xaero-Import"
        assertTrue(render(0, 0).drawnTexts.contains("3 Wegpunkte aus Xaero übernommen"));
        // Colour index 12 becomes FFFF5555 and index 3 becomes FF00AAAA; the file keeps Xaero's
        // order.
        assertEquals(List.of(HEADER, "Bahnhof: Nord\t100\t70\t-50\tFFFF5555", "Xaero-Wegpunkt\t1\t64\t2\tFF00AAAA",
                "Bahnhof: Nord\t101\t70\t-50\tFFFF5555"),
                Files.readAllLines(waypointFile("Testwelt", "minecraft_overworld")));

        // A second import finds every waypoint already present and adds nothing.
        click(177, 20, 0);
        assertTrue(render(0, 0).drawnTexts.contains("Xaero-Daten gefunden – nichts Neues zu übernehmen"));

        Files.write(waypointFile("Testwelt", "minecraft_overworld"), new byte[] { (byte) 0xF6, '\n' }); // Latin-1 'ö'
        click(594, 20, 0);
        // After reopening the map, an unreadable waypoint file stops the import just as it stops a
        // right click.
        press(GLFW.GLFW_KEY_M);
        click(177, 20, 0);
        assertTrue(render(0, 0).drawnTexts.contains("Wegpunktdatei nicht lesbar – wird nicht überschrieben"));
    }

    @Test
    void navigatorKeyOpensCrnWhenABackpackIsCarried() {
        join(dir, OVERWORLD);
        // With a backpack in inventory slot 5, N opens the screen titled CRN Navigator.
        giveBackpack();
        press(GLFW.GLFW_KEY_N);
        assertNotNull(MC.f_91080_);
        assertEquals("CRN Navigator", MC.f_91080_.getTitle().getString());
    }
}
