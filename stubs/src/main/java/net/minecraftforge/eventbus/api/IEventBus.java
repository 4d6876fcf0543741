// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** addListener: the listener gets every posted event of the type its parameter takes */
    <T extends Event> void addListener(Consumer<T> listener);

    /** post: hands the event to its listeners and returns it (Forge's returns whether it was cancelled) */
    <T extends Event> T post(T event);
}
