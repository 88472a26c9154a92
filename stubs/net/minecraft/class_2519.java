// Stand-in for Minecraft's NBT string tag (class_2519, NbtString), written from the project's callers.
package net.minecraft;

public record class_2519(String comp_3831) implements class_2520 {
    @Override
    public String toString() {
        return quote(comp_3831);
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
