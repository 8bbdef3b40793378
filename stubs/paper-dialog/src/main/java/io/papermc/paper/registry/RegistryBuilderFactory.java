/* Stand-in of Paper's registry API (io.papermc.paper.registry.RegistryBuilderFactory), not the real one. */
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B extends RegistryBuilder<T>> {

    /** A builder with nothing set. */
    B empty();
}
