// Stand-in for Create Railways Navigator's client entry point: "opens the navigator" as a plain screen.
package de.mrjulsen.crn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClientWrapper {
    public static void showNavigatorGui() {
        Minecraft.m_91087_().m_91152_(new Screen(Component.m_237113_("CRN Navigator")) {
        });
    }
}
