// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials.
package net.minecraft.world.item;

public enum ArmorMaterials {
    LEATHER(5, new int[] {1, 2, 3, 1}, 0.0F, 0.0F),
    CHAINMAIL(15, new int[] {1, 4, 5, 2}, 0.0F, 0.0F),
    IRON(15, new int[] {2, 5, 6, 2}, 0.0F, 0.0F),
    GOLD(7, new int[] {1, 3, 5, 2}, 0.0F, 0.0F),
    DIAMOND(33, new int[] {3, 6, 8, 3}, 2.0F, 0.0F),
    /**
     * Minecraft's enum also has a turtle material, absent here.
     */
    NETHERITE(37, new int[] {3, 6, 8, 3}, 3.0F, 0.1F);

    private static final int[] HEALTH_PER_SLOT = {13, 15, 16, 11};
    private final int durabilityMultiplier;
    private final int[] defense;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(int durabilityMultiplier, int[] defenseFeetToHead, float toughness, float knockbackResistance) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defenseFeetToHead;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    /** getDurabilityForType */
    public int m_266425_(ArmorItem.Type type) { return HEALTH_PER_SLOT[type.m_266308_().m_20749_()] * durabilityMultiplier; }

    /** getDefenseForType */
    public int m_7366_(ArmorItem.Type type) { return defense[type.m_266308_().m_20749_()]; }

    /** getToughness */
    public float m_6651_() { return toughness; }

    /** getKnockbackResistance */
    public float m_6649_() { return knockbackResistance; }
}
