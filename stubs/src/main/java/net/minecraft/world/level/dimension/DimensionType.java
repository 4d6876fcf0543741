// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
