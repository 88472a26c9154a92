// Stand-in for Minecraft's render tick counter (class_9779, RenderTickCounter), written from the project's callers.
package net.minecraft;

public interface class_9779 {
    /** Progress through the current 50 ms tick, 0..1. */
    float method_60637(boolean ignoreFreeze);
}
