// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener.
package net.minecraft.client.gui.components.events;

/**
 * Declares only mouseClicked, unlike Minecraft's interface, which has many more input callbacks.
 */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
}
