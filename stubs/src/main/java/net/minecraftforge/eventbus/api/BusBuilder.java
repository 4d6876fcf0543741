// Stand-in for Forge's net.minecraftforge.eventbus.api.BusBuilder.
package net.minecraftforge.eventbus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class BusBuilder {
    private BusBuilder() {}

    /** A new event bus. */
    public static IEventBus build() {
        return new IEventBus() {
            // Listeners run in the order added, without Forge's priorities.
            private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) { listeners.add((Consumer<Event>) listener); }

            public <T extends Event> T post(T event) {
                for (Consumer<Event> listener : listeners) {
                    try {
                        listener.accept(event);
                    } catch (ClassCastException e) {
                        // The listener's parameter takes another event type: the cast at its entry
                        // (a hidden lambda frame) refused this event, so it is not for this listener.
                        if (!thrownAtEntry(e)) throw e;
                    }
                }
                return event;
            }

            private boolean thrownAtEntry(ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                return trace.length > 0 && trace[0].getClassName().equals(getClass().getName()) && trace[0].getMethodName().equals("post");
            }
        };
    }
}
