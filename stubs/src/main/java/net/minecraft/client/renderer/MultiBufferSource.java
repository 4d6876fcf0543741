// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

/**
 * Unlike Minecraft's interface, this one has no getBuffer method.
 */
public interface MultiBufferSource {
}
