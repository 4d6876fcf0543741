// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob.
package net.minecraft.world.entity;

/**
 * Empty here; the game's interface declares the anger-tracking methods.
 */
public interface NeutralMob {
}
