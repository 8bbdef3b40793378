/* Stand-in of Paper's registry API (io.papermc.paper.registry.RegistryBuilder), not the real one. */
package io.papermc.paper.registry;

public interface RegistryBuilder<T> {
}
