// Stand-in for Minecraft's multiplayer server entry: its address.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String f_105363_;

    public ServerData(String address) {
        this.f_105363_ = address;
    }
}
