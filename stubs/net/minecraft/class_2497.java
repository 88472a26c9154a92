// Stand-in for Minecraft's NBT int tag (class_2497, NbtInt), written from the project's callers.
package net.minecraft;

public record class_2497(int value) implements class_2520 {
    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
