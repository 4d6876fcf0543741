// Stand-in for Architectury API's dev.architectury.hooks.client.screen.ScreenAccess.
package dev.architectury.hooks.client.screen;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public interface ScreenAccess {
    Screen getScreen();

    <T extends AbstractWidget> T addRenderableWidget(T widget);
}
