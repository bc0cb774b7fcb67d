// The start: does the host's part on the stand-in in stubs/. Loads the mod the way Forge does, joins a small
// singleplayer world, ticks, presses M, saves the world map as run/worldmap.png, closes it, and presses N.
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.pelbera.crnhotkey.CrnBackpackHotkey;
import com.pelbera.crnhotkey.MapStore;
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
import org.lwjgl.glfw.GLFW;

public class ExampleHost {
    public static void main(String[] args) throws Exception {
        File gameDir = new File("run");
        gameDir.mkdirs();
        Minecraft mc = new Minecraft(gameDir);
        // Loading constructs the mod, registers its client event subscribers and posts the
        // key-mapping event, so the bindings printed next are the ones the mod added to the
        // options.
        ModLoader.load(CrnBackpackHotkey.class, mc);
        System.out.println("Key bindings registered: " + mc.f_91066_.keyMappings);

        // 7x7 loaded chunks of hills: water, sand, grass and stone by height
        ClientLevel level = new ClientLevel("minecraft:overworld");
        BlockState water = new BlockState(new MapColor(0x3F5FD0));
        BlockState sand = new BlockState(new MapColor(0xE0D29A));
        BlockState grass = new BlockState(new MapColor(0x6FA535));
        BlockState stone = new BlockState(new MapColor(0x8A8A8A));
        // From -48 to 63 on each axis is 112 blocks, exactly chunks -3 to 3 (chunk -3 starts at
        // -48, chunk 3 ends at 63).
        for (int x = -48; x < 64; x++) {
            for (int z = -48; z < 64; z++) {
                // Heights range from 50 to 78; at x = 0, z = 0 it is 64 + round(8 * 0 + 6 * 1) =
                // 70, which is grass.
                int h = 64 + (int) Math.round(8 * Math.sin(x / 14.0) + 6 * Math.cos(z / 11.0));
                // Columns below 60 get their water block raised to 60, so lakes have a flat
                // surface; each column holds only this one block.
                level.setBlock(x, Math.max(h, 60), z, h <= 60 ? water : h <= 62 ? sand : h <= 70 ? grass : stone);
            }
        }
        // Only chunks marked here count as loaded for the level's chunk source, so the blocks set
        // above are all inside loaded chunks.
        for (int cx = -3; cx <= 3; cx++) {
            for (int cz = -3; cz <= 3; cz++) {
                level.loadChunk(cx, cz);
            }
        }
        // The player stands in the middle of chunk 0, 0, well inside the loaded area.
        LocalPlayer player = new LocalPlayer(8.5, 72, 8.5);
        // The backpack in slot 3 is the case the N key press below is checked against.
        player.m_150109_().setItem(3, new ItemStack(new BackpackItem()));
        mc.singleplayerServer = new IntegratedServer("Beispielwelt");
        mc.f_91073_ = level;
        mc.f_91074_ = player;

        // Each tick posts a START and an END client tick event on the Forge bus.
        for (int i = 0; i < 60; i++) {
            mc.tick();
        }
        System.out.println("After 60 ticks: " + MapStore.forCurrentWorld(mc).cachedTiles() + " chunks captured");

        // Pressing only raises the click count of the bindings on M; the following tick is what
        // lets a handler see the press.
        mc.pressKey(GLFW.GLFW_KEY_M);
        mc.tick();
        System.out.println("M pressed, screen shown: " + screenTitle(mc));
        // The image is guiWidth by guiHeight, 640 by 360 by default, one pixel per GUI pixel.
        GuiGraphics g = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        mc.f_91080_.m_88315_(g, 0, 0, 0f);
        File png = new File(gameDir, "worldmap.png");
        ImageIO.write(g.image, "png", png);
        System.out.println("World map drawn to " + png);
        // With the default width this clicks at x = 594, y = 20, with mouse button 0.
        mc.f_91080_.m_6375_(mc.guiWidth - 46, 20, 0);   // "Schließen"
        System.out.println("Schließen clicked, screen shown: " + screenTitle(mc));

        mc.pressKey(GLFW.GLFW_KEY_N);
        mc.tick();
        System.out.println("N pressed with a backpack in slot 3, screen shown: " + screenTitle(mc));
        System.out.println("Message to the player: "
                + (player.lastMessage == null ? "none" : player.lastMessage.getString()));

        // Clearing screen, level and player and then ticking once is how leaving the world is
        // shown to the mod.
        mc.f_91080_ = null;
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.tick();
        Path mapData = gameDir.toPath().resolve("config/crnbackpackhotkey/mapdata");
        // Files.walk throws NoSuchFileException if the mapdata folder does not exist.
        try (Stream<Path> files = Files.walk(mapData)) {
            System.out.println("Left the world; map files written:");
            // Sorting gives the same printed order on every run.
            files.filter(Files::isRegularFile).sorted().forEach(f -> System.out.println("  " + f));
        }
    }

    private static String screenTitle(Minecraft mc) {
        // Gives "none" when no screen is open.
        return mc.f_91080_ == null ? "none" : mc.f_91080_.getTitle().getString();
    }
}
