// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    /** setOverlayMessage: the stand-in draws no HUD, so the action-bar line is dropped */
    public void m_93063_(Component message, boolean animate) {}
}
