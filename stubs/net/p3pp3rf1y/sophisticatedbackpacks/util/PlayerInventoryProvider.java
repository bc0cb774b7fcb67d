// Stand-in for Sophisticated Backpacks' inventory provider: finds the backpacks that a player carries, here
// in the player's inventory.
package net.p3pp3rf1y.sophisticatedbackpacks.util;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public class PlayerInventoryProvider {
    private static final PlayerInventoryProvider INSTANCE = new PlayerInventoryProvider();

    public static PlayerInventoryProvider get() {
        return INSTANCE;
    }

    /** Hands the consumer each backpack that the player carries, until it returns true. */
    public void runOnBackpacks(LocalPlayer player, BackpackInventoryConsumer consumer) {
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41720_() instanceof BackpackItem && consumer.accept(stack, "main", "", slot)) {
                return;
            }
        }
    }

    public interface BackpackInventoryConsumer {
        boolean accept(ItemStack backpack, String inventoryHandlerName, String identifier, int slot);
    }
}
