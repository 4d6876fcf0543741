// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public abstract class LootPoolEntryContainer {
    /**
     * In this stub the weight lives on this class, while Minecraft keeps it on
     * LootPoolSingletonContainer.
     */
    public final int f_79570_;

    protected LootPoolEntryContainer(int weight) { this.f_79570_ = weight; }

    /** Adds this entry's items. */
    public abstract void createItemStack(Consumer<ItemStack> output, LootParams params);

    /** Stand-in for Minecraft's LootPoolEntryContainer.Builder. */
    public abstract static class Builder<T extends LootPoolEntryContainer.Builder<T>> {
        /** build */
        public abstract LootPoolEntryContainer m_7512_();
    }
}
