/*
 * Covers the navigator key's guards. With no backpack, N opens nothing and sends no message. While
 * a screen is open, neither M nor N replaces it. When the CRN classes cannot be loaded, the player
 * gets a message instead of a screen.
 */
package com.pelbera.crnhotkey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CrnBackpackHotkeyTest extends TestHost {
    @Test
    void navigatorNeedsABackpackAndKeysWaitWhileAScreenIsOpen() {
        join(dir, OVERWORLD);
        press(GLFW.GLFW_KEY_N);
        assertNull(MC.f_91080_);
        assertNull(MC.f_91074_.lastMessage);

        giveBackpack();
        WorldMapScreen open = new WorldMapScreen();
        MC.m_91152_(open);
        MC.pressKey(GLFW.GLFW_KEY_M);
        press(GLFW.GLFW_KEY_N);
        assertSame(open, MC.f_91080_);
    }

    @Test
    void navigatorThatCannotBeOpenedTellsThePlayer() throws Exception {
        assertEquals("no screen / CRN Navigator konnte nicht geöffnet werden.", navigatorMessageWithoutCrn(dir));
    }
}
