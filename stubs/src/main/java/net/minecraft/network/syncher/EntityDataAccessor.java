// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor.
package net.minecraft.network.syncher;

/**
 * No serializer kept, unlike the game's.
 */
public record EntityDataAccessor<T>(int id) {
}
