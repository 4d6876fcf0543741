// Stand-in for Minecraft's net.minecraft.world.item.ProjectileWeaponItem.
package net.minecraft.world.item;

/**
 * No supported-projectile or range methods, unlike Minecraft.
 */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }
}
