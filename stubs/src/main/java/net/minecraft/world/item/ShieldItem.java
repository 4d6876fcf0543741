// Stand-in for Minecraft's net.minecraft.world.item.ShieldItem.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ShieldItem extends Item implements Equipable {
    public ShieldItem(Item.Properties properties) { super(properties); }

    public EquipmentSlot m_40402_() { return EquipmentSlot.OFFHAND; }
}
