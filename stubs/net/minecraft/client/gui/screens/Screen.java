// Stand-in for Minecraft's screen: a title, the window's GUI size and font, and buttons that are drawn and
// pressed by a left click.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    /** Called by {@link Minecraft#m_91152_} when the screen is shown. */
    public void init(Minecraft mc, int width, int height) {
        f_96543_ = width;
        f_96544_ = height;
        f_96547_ = mc.font;
        buttons.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Button button : buttons) {
            button.render(g, f_96547_);
        }
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (Button b : buttons) {
                if (b.contains(mouseX, mouseY)) {
                    b.press();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Release, drag and scroll do nothing here and return false, whereas Minecraft's Screen passes
     * these events on to its child widgets.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    protected Button m_142416_(Button button) {
        buttons.add(button);
        return button;
    }
}
