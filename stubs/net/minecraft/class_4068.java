// Stand-in for Minecraft's drawable contract (class_4068, Drawable), written from the project's callers.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 ctx, int mouseX, int mouseY, float delta);
}
