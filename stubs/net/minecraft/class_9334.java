// Stand-in for Minecraft's data component types (class_9334, DataComponentTypes), written from the project's callers.
package net.minecraft;

public class class_9334 {
    /** enchantment_glint_override */
    public static final class_9331<Boolean> field_49641 = new class_9331<>() {
        @Override
        public String toString() {
            return "minecraft:enchantment_glint_override";
        }
    };

    private class_9334() {
    }
}
