// Stand-in for Minecraft's dropped-item entity (class_1542, ItemEntity), written from the project's callers.
package net.minecraft;

public class class_1542 extends class_1297 {
    final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this.stack = stack;
    }

    @Override
    public float method_17682() {
        return 0.25F;
    }
}
