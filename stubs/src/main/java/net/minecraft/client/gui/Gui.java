// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Gui {
    @Nullable
    private Component overlayMessage;

    /** setOverlayMessage */
    public void m_93063_(Component message, boolean animate) { this.overlayMessage = message; }

    /** The action-bar message shown now, if any. */
    @Nullable
    public Component overlayMessage() { return overlayMessage; }
}
