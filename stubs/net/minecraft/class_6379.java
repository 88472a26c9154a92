// Stand-in for Minecraft's selectable (narratable) marker (class_6379, Selectable); plumbing only.
package net.minecraft;

public interface class_6379 {
}
