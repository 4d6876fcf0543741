// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    /**
     * No loading or firing, unlike Minecraft.
     */
    public CrossbowItem(Item.Properties properties) { super(properties); }
}
