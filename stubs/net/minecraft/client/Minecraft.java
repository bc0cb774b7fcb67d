// Stand-in for Minecraft's client game class (the real game cannot be had here): holds the world, the
// player and the screen shown; the host's part (the example, the tests) joins a world, ticks and presses keys.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public File f_91069_;

    public final Font font = new Font();
    public int guiWidth = 640;
    public int guiHeight = 360;
    public ServerData currentServer;
    public IntegratedServer singleplayerServer;

    public Minecraft(File gameDirectory) {
        f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public ServerData m_91089_() {
        return currentServer;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    /** One game tick: the client tick event, START then END, on the Forge bus. */
    public void tick() {
        ModLoader.FORGE_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ModLoader.FORGE_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A key press reaches every registered key binding bound to that key. */
    public void pressKey(int key) {
        for (KeyMapping mapping : f_91066_.keyMappings) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }
}
