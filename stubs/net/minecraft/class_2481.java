// Stand-in for Minecraft's NBT byte tag (class_2481, NbtByte; booleans are 1b/0b), written from the project's callers.
package net.minecraft;

public record class_2481(byte value) implements class_2520 {
    @Override
    public String toString() {
        return value + "b";
    }
}
