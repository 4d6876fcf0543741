// Stand-in for Architectury API's dev.architectury.event.events.client.ClientRawInputEvent.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.client.Minecraft;

public interface ClientRawInputEvent {
    Event<ClientRawInputEvent.KeyPressed> KEY_PRESSED = EventFactory.createLoop();
    Event<ClientRawInputEvent.MouseScrolled> MOUSE_SCROLLED = EventFactory.createLoop();

    interface KeyPressed {
        EventResult keyPressed(Minecraft client, int keyCode, int scanCode, int action, int modifiers);
    }

    interface MouseScrolled {
        EventResult mouseScrolled(Minecraft client, double amount);
    }
}
