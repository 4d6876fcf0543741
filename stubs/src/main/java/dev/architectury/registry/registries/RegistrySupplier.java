// Stand-in for Architectury API's dev.architectury.registry.registries.RegistrySupplier.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface RegistrySupplier<T> extends Supplier<T> {
}
