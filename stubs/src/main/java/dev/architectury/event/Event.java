// Stand-in for Architectury API's dev.architectury.event.Event.
package dev.architectury.event;

public interface Event<T> {
    /** The listener that calls every registered listener in order. */
    T invoker();

    void register(T listener);
}
