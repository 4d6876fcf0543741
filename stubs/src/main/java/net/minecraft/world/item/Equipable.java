// Stand-in for Minecraft's net.minecraft.world.item.Equipable.
package net.minecraft.world.item;

/**
 * Empty here; Minecraft's declares getEquipmentSlot and equip helpers.
 */
public interface Equipable {
}
