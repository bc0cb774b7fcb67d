// Stand-in for Minecraft's GUI drawing: draws onto a BufferedImage (one pixel per GUI pixel), so that a
// screen can be saved as PNG and its pixels read; it also keeps the texts drawn, in order.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final BufferedImage image;
    public final List<String> drawnTexts = new ArrayList<>();
    private final Graphics2D graphics;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** Fills the rectangle between the two corners. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Clips all drawing to the rectangle until {@link #m_280618_}. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void m_280618_() {
        graphics.setClip(null);
    }

    /** Draws the text with its top left corner at x, y; returns where it ends. */
    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        drawnTexts.add(text.getString());
        graphics.setFont(font.awtFont);
        int baseline = y + graphics.getFontMetrics().getAscent();
        if (shadow) {
            graphics.setColor(new Color((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2), true));
            graphics.drawString(text.getString(), x + 1, baseline + 1);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text.getString(), x, baseline);
        return x + font.m_92895_(text.getString());
    }
}
