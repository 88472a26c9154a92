// Stand-in for Minecraft's narration message builder (class_6382, NarrationMessageBuilder), written from the project's callers.
package net.minecraft;

public interface class_6382 {
    void method_37034(class_6381 part, class_2561 text);
}
