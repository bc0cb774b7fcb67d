package com.pelbera.crnhotkey;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.fml.ModLoader;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The host's part for the tests: one game per class loader with the mod loaded as Forge loads it; each test
 * plays in its own game folder and leaves the world at its end. */
abstract class TestHost {
    /**
     * One game serves all tests of this class loader; each test swaps only its folder, world and
     * player.
     */
    static final Minecraft MC = new Minecraft(null);
    static final String OVERWORLD = "minecraft:overworld";
    /**
     * This is the first line of every waypoint file the mod writes.
     */
    static final String HEADER = "# CRN Waypoints v2 - Name<TAB>X<TAB>Y<TAB>Z<TAB>FarbeARGB(hex)";

    static {
        try {
            ModLoader.load(CrnBackpackHotkey.class, MC);
        } catch (ReflectiveOperationException e) {
            // A mod that fails to load fails this class, and so every test in it.
            throw new ExceptionInInitializerError(e);
        }
    }

    @TempDir
    Path dir;

    @AfterEach
    void leaveAfterTest() {
        // This makes the mod save its map before the test ends, and the next test starts outside
        // any world.
        leave();
    }

    Path waypointFile(String world, String dimension) {
        return dir.resolve("config/crnbackpackhotkey/waypoints/" + world + "/" + dimension + ".txt");
    }

    Path region(int x, int z) {
        return dir.resolve("config/crnbackpackhotkey/mapdata/Testwelt/minecraft_overworld/r." + x + "." + z + ".crnmap");
    }

    /** Joins the singleplayer world "Testwelt" with the game folder {@code gameDir}, the player at 8.5/70/8.5. */
    static ClientLevel join(Path gameDir, String dimension) {
        MC.f_91069_ = gameDir.toFile();
        // With no server address, the world key is the level name "Testwelt".
        MC.currentServer = null;
        MC.singleplayerServer = new IntegratedServer("Testwelt");
        MC.f_91073_ = new ClientLevel(dimension);
        MC.f_91074_ = new LocalPlayer(8.5, 70, 8.5);
        return MC.f_91073_;
    }

    /** Leaves the world (the mod saves and closes its map) and drops key presses nobody took. */
    static void leave() {
        MC.f_91080_ = null;
        MC.f_91073_ = null;
        MC.f_91074_ = null;
        // The tick lets the mod see that the world is gone.
        MC.tick();
        // Presses nobody consumed would otherwise fire in the next test.
        while (CrnBackpackHotkey.WORLD_MAP_KEY.m_90859_() || CrnBackpackHotkey.NAVIGATOR_KEY.m_90859_()) {
            // dropped
        }
    }

    /** Loads the chunk; each column gets one block of colour rgb at the height that {@code y} gives. */
    static void fillChunk(ClientLevel level, int chunkX, int chunkZ, int rgb, java.util.function.IntBinaryOperator y) {
        BlockState state = new BlockState(new MapColor(rgb));
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                level.setBlock(x, y.applyAsInt(x, z), z, state);
            }
        }
        level.loadChunk(chunkX, chunkZ);
    }

    static void giveBackpack() {
        MC.f_91074_.m_150109_().setItem(5, new ItemStack(new BackpackItem()));
    }

    static void press(int key) {
        MC.pressKey(key);
        // A press only counts; the mod reacts to it on the tick.
        MC.tick();
    }

    static GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(MC.guiWidth, MC.guiHeight);
        MC.f_91080_.m_88315_(g, mouseX, mouseY, 0f);
        return g;
    }

    static void click(double x, double y, int button) {
        MC.f_91080_.m_6375_(x, y, button);
    }

    /** In a class loader that lacks CRN's classes: N with a backpack; returns what the player was shown. */
    static String navigatorMessageWithoutCrn(Path gameDir) throws Exception {
        // The parent is the platform loader, so every class outside the JDK comes from these two
        // locations, and this class and its MC exist a second time there.
        URL[] urls = { TestHost.class.getProtectionDomain().getCodeSource().getLocation(),
                CrnBackpackHotkey.class.getProtectionDomain().getCodeSource().getLocation() };
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // CRN's classes cannot be found in this loader.
                if (name.startsWith("de.mrjulsen.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.findClass(name);
            }
        }) {
            // This goes through reflection because the copy loaded here is another class; a direct
            // call would use this loader's game.
            java.lang.reflect.Method press = loader.loadClass(TestHost.class.getName())
                    .getDeclaredMethod("pressNavigator", Path.class);
            press.setAccessible(true);
            return (String) press.invoke(null, gameDir);
        }
    }

    static String pressNavigator(Path gameDir) {
        join(gameDir, OVERWORLD);
        giveBackpack();
        press(GLFW.GLFW_KEY_N);
        return (MC.f_91080_ == null ? "no screen" : MC.f_91080_.getTitle().getString()) + " / "
                + (MC.f_91074_.lastMessage == null ? "no message" : MC.f_91074_.lastMessage.getString());
    }
}
