// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment.
package net.minecraft.world.item.enchantment;

/**
 * Has no rarity, category, slots or compatibility checks.
 */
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
}
