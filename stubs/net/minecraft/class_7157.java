// Stand-in for Minecraft's command registry access (class_7157, CommandRegistryAccess), written from the project's callers.
package net.minecraft;

public interface class_7157 {
    /** An empty instance for command registration callbacks. */
    static class_7157 create() {
        return new class_7157() {
        };
    }
}
