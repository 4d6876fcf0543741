// Stand-in for Minecraft's net.minecraft.world.item.Tier.
package net.minecraft.world.item;

/**
 * Minecraft's enchantment value and repair ingredient getters are not declared here.
 */
public interface Tier {
    /** getUses */
    int m_6609_();

    /** getSpeed */
    float m_6624_();

    /** getAttackDamageBonus */
    float m_6631_();

    /** getLevel */
    int m_6604_();
}
