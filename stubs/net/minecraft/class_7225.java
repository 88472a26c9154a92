// Stand-in for Minecraft's registry wrapper (class_7225, RegistryWrapper) and its lookup (class_7874); types only.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
