// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    /**
     * Both sets are empty and name no required parameters, unlike Minecraft's sets.
     */
    public static final LootContextParamSet f_81411_ = new LootContextParamSet();
    public static final LootContextParamSet ENTITY = new LootContextParamSet();
}
