/*
 * Checks the world map's finer rules through key presses, clicks, wheel steps and renders in a
 * fresh game folder. It covers height shading, zoom that keeps the cursor's block in place, and
 * zoom limits. It also covers where a new waypoint's height comes from, how waypoint files are
 * parsed, when the old shared file is read, and how the Xaero import picks a Xaero world folder
 * for the current world and dimension.
 */
package com.pelbera.crnhotkey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ServerData;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The map's rules. The map centres on the player (8.5/8.5): block x/z starts at pixel 286+4x / 153+4z. */
class WorldMapScreenTest extends TestHost {
    /**
     * The footer's right-hand text is the only drawn text containing Zoom; orElseThrow fails the
     * test if it is missing.
     */
    private static String footerRight(GuiGraphics g) {
        return g.drawnTexts.stream().filter(t -> t.contains("Zoom")).findFirst().orElseThrow();
    }

    @Test
    void shadingBrightensAboveAndDarkensBelowTheNorthernNeighbour() {
        // Column z 1 stands at 65 and column z 2 at 63; every other column is at 64.
        fillChunk(join(dir, OVERWORLD), 0, 0, 0x808080, (x, z) -> z == 1 ? 65 : z == 2 ? 63 : 64);
        MC.tick();
        press(GLFW.GLFW_KEY_M);
        GuiGraphics g = render(0, 0);
        assertEquals(0xFF808080, g.image.getRGB(288, 155));           // z 0: its neighbour is unknown
        // Each column is shaded against the one at z - 1. The channel 0x80 brightens to 0x93 one
        // block higher and darkens to 0x68 one block lower. Column z 0 has no captured northern
        // neighbour, so it keeps the base colour.
        assertEquals(0xFF939393, g.image.getRGB(288, 155 + 4));       // z 1: higher than z 0
        assertEquals(0xFF686868, g.image.getRGB(288, 155 + 8));       // z 2: lower than z 1
    }

    @Test
    void wheelKeepsThePointUnderTheCursorAndZoomIsClamped() {
        join(dir, OVERWORLD);
        press(GLFW.GLFW_KEY_M);
        // Pixel 101/101 is (101 - 286) / 4 = -46.25 and (101 - 153) / 4 = -13 blocks from block
        // 0/0, shown as -46 and -13.
        assertEquals("Cursor  X -46  Z -13   Zoom 1.00x", footerRight(render(101, 101)));
        // One wheel step zooms by a factor of 1.2, not the button's 1.25, and the block under the
        // cursor stays the same.
        MC.f_91080_.m_6050_(101, 101, 1);
        assertEquals("Cursor  X -46  Z -13   Zoom 1.20x", footerRight(render(101, 101)));
        // Twenty presses of + (at 20/20) reach the upper limit of 8.00; thirty presses of - (at
        // 46/20) reach the lower limit, which the footer shows as 0.13.
        for (int i = 0; i < 20; i++) {
            click(20, 20, 0);
        }
        assertTrue(footerRight(render(0, 0)).endsWith("Zoom 8.00x"));
        for (int i = 0; i < 30; i++) {
            click(46, 20, 0);
        }
        assertTrue(footerRight(render(0, 0)).endsWith("Zoom 0.13x"));
    }

    @Test
    void newWaypointTakesItsHeightFromTheMapElseFromThePlayer() throws IOException {
        // Heights are 50 + x, so block 3/2 stands at 53. Block -20/0 lies outside the captured
        // chunk and takes the player's 70.
        fillChunk(join(dir, OVERWORLD), 0, 0, 0x808080, (x, z) -> 50 + x);
        MC.tick();
        press(GLFW.GLFW_KEY_M);
        render(0, 0);
        click(286 + 4 * 3, 153 + 4 * 2, 1);
        click(286 - 4 * 20, 153, 1);
        assertEquals(List.of(HEADER, "Waypoint 1\t3\t53\t2\tFFFFD000", "Waypoint 2\t-20\t70\t0\tFFFFD000"),
                Files.readAllLines(waypointFile("Testwelt", "minecraft_overworld")));
    }

    @Test
    void waypointFilesSkipBrokenLinesAndTheOldSharedFileIsReadOnlyWithoutAnOwnOne() throws IOException {
        join(dir, OVERWORLD);
        // This is the old shared waypoints.txt in the config folder; it is read only while the
        // world has no waypoint file of its own.
        Path legacy = Files.createDirectories(dir.resolve("config/crnbackpackhotkey")).resolve("waypoints.txt");
        // Lines starting with # and empty lines are skipped, and a line with a non-numeric
        // coordinate is dropped. A three-field line is read as name, x and z, with height 64 and
        // the default colour.
        Files.write(legacy, List.of("#Notiz\t1\t2", "", "Alt\t10\t20", "Kaputt\tx\t1\t2\tFF00FF00", "Neu\t1\t2\t3\tFF00FF00"));
        press(GLFW.GLFW_KEY_M);
        // Two waypoints were loaded, so the new one is Waypoint 3. All three are written to the
        // world's own file in its own format.
        click(286, 153, 1);
        List<String> own = List.of(HEADER, "Alt\t10\t64\t20\tFFFFD000", "Neu\t1\t2\t3\tFF00FF00",
                "Waypoint 3\t0\t70\t0\tFFFFD000");
        assertEquals(own, Files.readAllLines(waypointFile("Testwelt", "minecraft_overworld")));

        // Now that the world's own file exists, the changed legacy file is ignored, so Fremd never
        // appears.
        Files.write(legacy, List.of("Fremd\t5\t5"));
        click(594, 20, 0);
        press(GLFW.GLFW_KEY_M);
        click(286, 153, 1);
        assertEquals(List.of(own.get(0), own.get(1), own.get(2), own.get(3), "Waypoint 4\t0\t70\t0\tFFFFD000"),
                Files.readAllLines(waypointFile("Testwelt", "minecraft_overworld")));
    }

    /** Writes one Xaero waypoint "name" into xaero/minimap/world/dim. */
    private void xaeroWaypoint(String world, String dim, String name) throws IOException {
        Path d = Files.createDirectories(dir.resolve("xaero/minimap").resolve(world).resolve(dim));
        Files.write(d.resolve("mw$default_1.txt"),
                List.of("waypoint:" + name + ":W:5:64:6:0:false:0:gui.xaero_default:false:0:0:false"));
    }

    private List<String> importInto(String server) {
        // A null server keeps the singleplayer world set by join; otherwise the game counts as
        // connected to a server with that address.
        if (server != null) {
            MC.singleplayerServer = null;
            MC.currentServer = new ServerData(server);
        }
        press(GLFW.GLFW_KEY_M);
        // 177/20 is the Xaero-Import button; its result notice shows up among the drawn texts.
        click(177, 20, 0);
        return render(0, 0).drawnTexts;
    }

    @Test
    void xaeroWorldFolderByDimensionServerHostAndTheOnlyCandidate() throws IOException {
        // The nether looks in dim%-1 of the folder named after the singleplayer level.
        xaeroWaypoint("Testwelt", "dim%-1", "Nether");
        join(dir, "minecraft:the_nether");
        assertTrue(importInto(null).contains("1 Wegpunkte aus Xaero übernommen"));
        leave();

        xaeroWaypoint("Multiplayer_mc.example.net", "dim%0", "Port");
        xaeroWaypoint("Multiplayer_2001.db8..1", "dim%0", "IPv6");    // two folders hold dim%0 from here on
        join(dir, OVERWORLD);
        // The port is dropped when matching: mc.example.net:25565 finds
        // Multiplayer_mc.example.net, and the bracketed IPv6 address finds the folder whose colons
        // are written as dots.
        assertTrue(importInto("mc.example.net:25565").contains("1 Wegpunkte aus Xaero übernommen"));
        leave();

        join(dir, OVERWORLD);
        assertTrue(importInto("[2001:db8::1]:25565").contains("1 Wegpunkte aus Xaero übernommen"));
        leave();

        join(dir, OVERWORLD);                                         // neither is ours: none is taken
        // Two folders hold dim%0 and neither matches, so nothing is imported; the notice counts
        // all three Xaero world folders.
        assertTrue(importInto("other.example.net")
                .contains("Keine passenden Xaero-Daten für diese Welt gefunden (3 Xaero-Welten vorhanden)"));
        leave();

        join(dir, "minecraft:the_nether");                            // only Testwelt holds dim%-1
        importInto("other.example.net");
        // The single candidate is used even though the server differs. Its waypoint goes into the
        // server's own file, and colour index 0 gives FF000000.
        assertEquals(List.of(HEADER, "Nether\t5\t64\t6\tFF000000"),
                Files.readAllLines(waypointFile("Multiplayer_other.example.net", "minecraft_the_nether")));
    }
}
