// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    /** The renderer is not rebuilt: shader state is accepted and kept for nobody. */
    public static void setShader(Supplier<Object> shader) {}

    /**
     * Ignored here; Minecraft stores the shader colour.
     */
    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {}
}
