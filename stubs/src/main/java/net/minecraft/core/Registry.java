// Stand-in for Minecraft's net.minecraft.core.Registry.
package net.minecraft.core;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    /** key */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey */
    @Nullable
    ResourceLocation m_7981_(T value);

    /** get */
    @Nullable
    T m_7745_(@Nullable ResourceLocation id);

    /** containsKey */
    boolean m_7804_(ResourceLocation id);

    /** stream */
    default Stream<T> m_123024_() { return StreamSupport.stream(spliterator(), false); }

    /** Adds an entry (the game's Registry.register). */
    <V extends T> V register(ResourceLocation id, V value);
}
