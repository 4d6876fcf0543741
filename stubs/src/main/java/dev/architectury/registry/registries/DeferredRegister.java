// Stand-in for Architectury API's dev.architectury.registry.registries.DeferredRegister.
package dev.architectury.registry.registries;

import dev.architectury.platform.forge.EventBuses;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<Entry<T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) { return new DeferredRegister<>(modId, key); }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        Entry<T> entry = new Entry<>(new ResourceLocation(modId, id), supplier);
        entries.add(entry);
        if (registered) entry.register(key);
        @SuppressWarnings("unchecked")
        RegistrySupplier<R> result = (RegistrySupplier<R>) entry;
        return result;
    }

    /** register: the entries enter the game registry (on Forge, when the mod bus fires its register event) */
    public void register() {
        if (registered) throw new IllegalStateException("Cannot register a deferred register twice!");
        if (EventBuses.getModEventBus(modId).isEmpty()) {
            throw new IllegalStateException("Can't get event bus for mod '" + modId + "' because it was not registered!");
        }
        registered = true;
        // Here each supplier runs and its value enters the registry at once, in the order added,
        // instead of at a later Forge register event; the bus lookup above is only a check, and
        // nothing is subscribed to it.
        for (Entry<T> entry : entries) entry.register(key);
    }

    private static final class Entry<T> implements RegistrySupplier<T> {
        private final ResourceLocation id;
        private final Supplier<? extends T> supplier;
        private T value;

        Entry(ResourceLocation id, Supplier<? extends T> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        void register(ResourceKey<Registry<T>> key) {
            value = supplier.get();
            BuiltInRegistries.registry(key).register(id, value);
        }

        public T get() {
            if (value == null) throw new NullPointerException("Registry Object not present: " + id);
            return value;
        }
    }
}
