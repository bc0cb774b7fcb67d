// Stand-in for Minecraft's client player: a position, an inventory and the last message shown to it.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer {
    private final double x;
    private final double y;
    private final double z;
    private final Inventory inventory = new Inventory();
    public Component lastMessage;

    public LocalPlayer(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Inventory m_150109_() {
        return inventory;
    }

    /** Shows a message (over the hotbar when {@code overlay}); kept here so that it can be read. */
    public void m_5661_(Component message, boolean overlay) {
        lastMessage = message;
    }
}
