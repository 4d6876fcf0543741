// Stand-in for Architectury API's dev.architectury.event.events.client.ClientTickEvent.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.Minecraft;

public interface ClientTickEvent<T> {
    Event<ClientTickEvent.Client> CLIENT_PRE = EventFactory.createLoop();
    Event<ClientTickEvent.Client> CLIENT_POST = EventFactory.createLoop();

    void tick(T instance);

    interface Client extends ClientTickEvent<Minecraft> {
    }
}
