// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootParams;

public class LootItemRandomChanceCondition implements LootItemCondition {
    private final float probability;

    LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    /** randomChance */
    public static LootItemCondition.Builder m_81927_(float probability) { return () -> new LootItemRandomChanceCondition(probability); }

    /**
     * Draws from the level's random, while Minecraft's condition draws from the loot context's
     * random.
     */
    public boolean test(LootParams params) { return params.m_287182_().m_213780_().m_188501_() < probability; }
}
