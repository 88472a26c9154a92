// Stand-in for Minecraft's registry entry (class_6880, RegistryEntry): a holder of a value.
package net.minecraft;

@FunctionalInterface
public interface class_6880<T> {
    T value();
}
