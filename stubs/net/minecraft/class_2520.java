// Stand-in for Minecraft's NBT element (class_2520, NbtElement), written from the project's callers.
package net.minecraft;

/** Any NBT tag; toString() is its SNBT form. */
public interface class_2520 {
}
