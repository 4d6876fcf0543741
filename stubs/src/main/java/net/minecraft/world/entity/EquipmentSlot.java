// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(EquipmentSlot.Type.HAND, 0, "mainhand"),
    OFFHAND(EquipmentSlot.Type.HAND, 1, "offhand"),
    FEET(EquipmentSlot.Type.ARMOR, 0, "feet"),
    LEGS(EquipmentSlot.Type.ARMOR, 1, "legs"),
    CHEST(EquipmentSlot.Type.ARMOR, 2, "chest"),
    HEAD(EquipmentSlot.Type.ARMOR, 3, "head");

    private final EquipmentSlot.Type type;
    private final int index;
    private final String name;

    EquipmentSlot(EquipmentSlot.Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    /** getType */
    public EquipmentSlot.Type m_20743_() { return type; }

    /** getIndex */
    public int m_20749_() { return index; }

    /** getName */
    public String m_20751_() { return name; }

    /** Stand-in for Minecraft's EquipmentSlot.Type. */
    public enum Type {
        HAND, ARMOR
    }
}
