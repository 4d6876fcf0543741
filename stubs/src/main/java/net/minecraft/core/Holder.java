// Stand-in for Minecraft's net.minecraft.core.Holder.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class Holder<T> {
    private final ResourceKey<T> key;
    private final T value;

    public Holder(ResourceKey<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    /** unwrapKey */
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }

    public String toString() { return "Reference{" + key + "=" + value + "}"; }
}
