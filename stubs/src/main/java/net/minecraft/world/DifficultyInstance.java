// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance.
package net.minecraft.world;

/** Nothing the stand-in runs reads the local difficulty; spawns just get one. */
public class DifficultyInstance {
}
