// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.rolls = rolls;
    }

    /** lootPool */
    public static LootPool.Builder m_79043_() { return new LootPool.Builder(); }

    /** addRandomItems: when every condition passes, each roll picks one entry by weight */
    public void m_79053_(Consumer<ItemStack> output, LootParams params) {
        for (LootItemCondition condition : conditions) if (!condition.test(params)) return;
        RandomSource random = params.m_287182_().m_213780_();
        int total = entries.stream().mapToInt(e -> e.f_79570_).sum();
        if (total <= 0) return;
        // Minecraft adds bonus rolls scaled by luck, whereas the count here comes from the rolls
        // provider alone.
        for (int roll = rolls.m_142683_(random); roll > 0; roll--) {
            int pick = random.m_188503_(total);
            for (LootPoolEntryContainer entry : entries) {
                // Weights are fixed, without the luck-based quality adjustment that Minecraft
                // applies.
                pick -= entry.f_79570_;
                if (pick < 0) {
                    entry.createItemStack(output, params);
                    break;
                }
            }
        }
    }

    /** Stand-in for Minecraft's LootPool.Builder. */
    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        /** setRolls */
        public LootPool.Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        /** add */
        public LootPool.Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.m_7512_());
            return this;
        }

        /** when */
        public LootPool.Builder m_79080_(LootItemCondition.Builder condition) {
            conditions.add(condition.m_6409_());
            return this;
        }

        /** build */
        public LootPool m_79082_() { return new LootPool(List.copyOf(entries), List.copyOf(conditions), rolls); }
    }
}
