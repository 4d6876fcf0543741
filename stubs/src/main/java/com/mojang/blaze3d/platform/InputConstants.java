// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public class InputConstants {
    /** isKeyDown */
    public static boolean m_84830_(long window, int key) {
        Minecraft client = Minecraft.m_91087_();
        return client != null && client.m_91268_().isDown(key);
    }

    /** Stand-in for Minecraft's InputConstants.Type. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
