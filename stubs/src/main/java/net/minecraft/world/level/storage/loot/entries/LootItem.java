// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootItem.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;
    private final NumberProvider count;

    LootItem(Item item, int weight, NumberProvider count) {
        super(weight);
        this.item = item;
        this.count = count;
    }

    /** lootTableItem */
    public static LootItem.Builder m_79579_(ItemLike item) { return new LootItem.Builder(item.m_5456_()); }

    public void createItemStack(Consumer<ItemStack> output, LootParams params) {
        int n = count.m_142683_(params.m_287182_().m_213780_());
        if (n > 0) output.accept(new ItemStack(item, n));
    }

    /** Stand-in for the builder LootItem.lootTableItem returns. */
    public static class Builder extends LootPoolEntryContainer.Builder<LootItem.Builder> {
        private final Item item;
        /**
         * Every entry built here keeps weight 1, because this builder has no setWeight;
         * Minecraft's entry builder lets a caller change the weight.
         */
        private int weight = 1;
        private NumberProvider count = ConstantValue.m_165692_(1.0F);

        Builder(Item item) { this.item = item; }

        /** apply(SetItemCountFunction): the stack size */
        public LootItem.Builder count(NumberProvider count) {
            this.count = count;
            return this;
        }

        public LootPoolEntryContainer m_7512_() { return new LootItem(item, weight, count); }
    }
}
