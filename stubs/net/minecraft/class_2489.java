// Stand-in for Minecraft's NBT double tag (class_2489, NbtDouble), written from the project's callers.
package net.minecraft;

public record class_2489(double value) implements class_2520 {
    @Override
    public String toString() {
        return value + "d";
    }
}
