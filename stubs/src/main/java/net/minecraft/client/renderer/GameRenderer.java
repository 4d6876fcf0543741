// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import org.jetbrains.annotations.Nullable;

public class GameRenderer {
    /** getPositionTexShader: there is no shader in the stand-in */
    @Nullable
    public static Object m_172817_() { return null; }
}
