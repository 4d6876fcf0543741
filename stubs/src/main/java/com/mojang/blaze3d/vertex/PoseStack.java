// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack.
package com.mojang.blaze3d.vertex;

/**
 * Holds no matrices, unlike Minecraft's PoseStack.
 */
public class PoseStack {
}
