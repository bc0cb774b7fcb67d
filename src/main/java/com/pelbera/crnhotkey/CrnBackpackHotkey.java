/*
 * Adds two client-side hotkeys: one opens a world map screen, the other opens the navigator of
 * another mod, but only when the player carries a backpack. The key mappings are registered on the
 * mod event bus. A tick handler on the Forge bus then runs once per END-phase client tick to
 * capture map data, flush it periodically and poll both keys. The static tickCounter and
 * MapStore's current store are the state shared across ticks.
 */
package com.pelbera.crnhotkey;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;
import org.lwjgl.glfw.GLFW;

@Mod(CrnBackpackHotkey.MOD_ID)
public class CrnBackpackHotkey {
    public static final String MOD_ID = "crnbackpackhotkey";

    /**
     * Target of the reflective call in openNavigator; resolved only at runtime, so a missing class
     * only triggers the failure message.
     */
    private static final String CRN_CLASS = "de.mrjulsen.crn.client.ClientWrapper";
    private static final String CRN_METHOD = "showNavigatorGui";

    /**
     * Defaults to M and shares the mod's key category with NAVIGATOR_KEY; neither works until
     * registerKeys adds it.
     */
    public static final KeyMapping WORLD_MAP_KEY =
            new KeyMapping("key." + MOD_ID + ".world_map",
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M,
                    "key.categories." + MOD_ID);

    public static final KeyMapping NAVIGATOR_KEY =
            new KeyMapping("key." + MOD_ID + ".navigator",
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N,
                    "key.categories." + MOD_ID);

    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(WORLD_MAP_KEY);
            event.register(NAVIGATOR_KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientForgeEvents {
        /**
         * Counts END-phase ticks while a world and player exist; resetting it on leave restarts
         * the 600-tick flush cycle for each session.
         */
        private static int tickCounter = 0;

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            if (mc.f_91073_ == null || player == null) {
                // The non-zero check makes closeCurrent run once per leave instead of on every
                // tick spent without a world.
                if (tickCounter != 0) { MapStore.closeCurrent(); tickCounter = 0; }
                return;
            }
            tickCounter++;

            // Slowly capture the surrounding loaded chunks for the overview map.
            MapStore.captureAround(mc, 2);
            // With the counter starting at 1, flushes happen on ticks 600, 1200 and so on.
            if (tickCounter % 600 == 0) {
                MapStore store = MapStore.forCurrentWorld(mc);
                if (store != null) store.flush();
            }

            // While f_91080_ is set, map capture still runs but hotkeys are ignored.
            if (mc.f_91080_ != null) {
                return;
            }

            if (WORLD_MAP_KEY.m_90859_()) {
                mc.m_91152_(new WorldMapScreen());
                // Returning here means the navigator key is not tested in a tick where the map key
                // fired.
                return;
            }
            if (NAVIGATOR_KEY.m_90859_()) {
                // Only open if the player carries a backpack.
                if (hasBackpack(player)) {
                    openNavigator();
                }
            }
        }
    }

    private static boolean hasBackpack(LocalPlayer player) {
        // Ask Sophisticated Backpacks first, then fall back to the player inventory.
        try {
            PlayerInventoryProvider provider = PlayerInventoryProvider.get();
            if (provider != null) {
                // A one-element array lets the lambda write a result, since captured locals must
                // be effectively final.
                boolean[] found = new boolean[] { false };
                provider.runOnBackpacks(player, (stack, handlerName, inventoryName, slot) -> {
                    found[0] = !stack.m_41619_() && stack.m_41720_() instanceof BackpackItem;
                    return found[0];
                });
                if (found[0]) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // If the Sophisticated Backpacks API is unavailable, do not crash the hotkey handler.
        }

        // Fallback scan over every slot index of m_150109_(), stopping at the first non-empty
        // BackpackItem stack.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof BackpackItem) {
                return true;
            }
        }
        return false;
    }

    private static void openNavigator() {
        try {
            Class<?> clazz = Class.forName(CRN_CLASS);
            Method method = clazz.getMethod(CRN_METHOD);
            // Passing null as the target works only for a static method with no parameters;
            // anything else throws into the catch below.
            method.invoke(null);
        } catch (Throwable t) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                        Component.m_237113_("CRN Navigator konnte nicht geöffnet werden."),
                        true);
            }
        }
    }
}
