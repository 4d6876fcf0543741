// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Enchantment {
    private final int maxLevel;
    private final boolean treasure;

    public Enchantment(int maxLevel, boolean treasure) {
        this.maxLevel = maxLevel;
        this.treasure = treasure;
    }

    /** getMaxLevel */
    public int m_6586_() { return maxLevel; }

    /** isTreasureOnly */
    public boolean m_6591_() { return treasure; }

    /** getDescriptionId */
    public String m_44704_() {
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(this);
        return "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }
}
