// Stand-in for Minecraft's font: a plain AWT font of about the game's size.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

public class Font {
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 10);

    /** The text's width in GUI pixels. */
    public int m_92895_(String text) {
        return (int) Math.ceil(awtFont.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth());
    }
}
