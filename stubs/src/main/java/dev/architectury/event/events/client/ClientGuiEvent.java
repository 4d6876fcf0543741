// Stand-in for Architectury API's dev.architectury.event.events.client.ClientGuiEvent.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.hooks.client.screen.ScreenAccess;
import net.minecraft.client.gui.screens.Screen;

public interface ClientGuiEvent {
    Event<ClientGuiEvent.ScreenInitPost> INIT_POST = EventFactory.createLoop();

    interface ScreenInitPost {
        void init(Screen screen, ScreenAccess access);
    }
}
