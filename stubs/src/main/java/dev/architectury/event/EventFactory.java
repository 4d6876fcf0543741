// Stand-in for Architectury API's dev.architectury.event.EventFactory.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {}

    /**
     * An event whose invoker calls the listeners in registration order; for listeners returning
     * EventResult or CompoundEventResult the first one that interrupts ends the call and its
     * result is returned (pass otherwise).
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createLoop(T... typeGetter) {
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return new EventImpl<>(type);
    }

    /**
     * Architectury's events also offer unregister, isRegistered and clearListeners; here listeners
     * can only be added.
     */
    private static final class EventImpl<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        EventImpl(Class<T> type) {
            this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                Object result = null;
                for (T listener : listeners) {
                    try {
                        result = method.invoke(listener, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    if (result instanceof EventResult r && r.interruptsFurtherEvaluation()) return r;
                    if (result instanceof CompoundEventResult<?> r && r.interruptsFurtherEvaluation()) return r;
                }
                // Architectury's createLoop ignores listener results and returns null; stopping at
                // the first interrupting result belongs to its createEventResult and
                // createCompoundEventResult, which this stub folds into createLoop.
                if (method.getReturnType() == EventResult.class) return EventResult.pass();
                if (method.getReturnType() == CompoundEventResult.class) return CompoundEventResult.pass();
                return null;
            });
        }

        public T invoker() { return invoker; }

        public void register(T listener) { listeners.add(listener); }
    }
}
