// Stand-in for Architectury API's dev.architectury.hooks.client.screen.ScreenAccess.
package dev.architectury.hooks.client.screen;

import net.minecraft.client.gui.components.AbstractWidget;

public interface ScreenAccess {
    <T extends AbstractWidget> T addRenderableWidget(T widget);
}
