// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer.
package net.minecraft.network.syncher;

/**
 * Has none of the game's write, read and copy methods.
 */
public interface EntityDataSerializer<T> {
}
