// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerSynchronizer.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    /** sendInitialData: the menu's slot contents and carried stack go to the client (the stand-in sends them whole on every change) */
    void m_142589_(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried);
}
