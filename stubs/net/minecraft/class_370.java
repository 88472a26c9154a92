// Stand-in for Minecraft's system toast (class_370, SystemToast), written from the project's callers.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_370 {
    private class_370() {
    }

    public static void method_1990(class_374 manager, class_9037 type, class_2561 title, @Nullable class_2561 description) {
        manager.add(title.getString(), description == null ? null : description.getString());
    }

    /** Toast type token (real: SystemToast.Type). */
    public static class class_9037 {
        public class_9037() {
        }
    }
}
