// Stand-in for Minecraft's client options (class_315, GameOptions), written from the project's callers.
package net.minecraft;

public class class_315 {
    /** hudHidden (F1). */
    public boolean field_1842;

    class_315() {
    }
}
