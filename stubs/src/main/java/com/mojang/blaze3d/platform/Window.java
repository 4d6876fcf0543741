// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Fixed size and handle, unlike Minecraft's window, which reads GLFW.
 */
public class Window {
    private final Set<Integer> pressed = new HashSet<>();

    /** getWindow: the native handle */
    public long m_85439_() { return 1L; }

    /** getGuiScaledWidth */
    public int m_85445_() { return 427; }

    /** getGuiScaledHeight */
    public int m_85446_() { return 240; }

    /** A key goes down. */
    public void press(int key) { pressed.add(key); }

    /** A key comes up. */
    public void release(int key) { pressed.remove(key); }

    /** Whether the key is held. */
    public boolean isDown(int key) { return pressed.contains(key); }
}
