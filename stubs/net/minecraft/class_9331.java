// Stand-in for Minecraft's data component type (class_9331, ComponentType): a key only.
package net.minecraft;

public interface class_9331<T> {
}
