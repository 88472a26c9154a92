package org.test.advanced_text_display.client.screen.edit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

/**
 * Shows a brief, self-dismissing vanilla system toast - used for confirming a finished operation.
 */
@Environment(EnvType.CLIENT)
public final class EditorToast {
    /** A single shared id, so a new message replaces the toast already showing instead of stacking. */
    private static final class_370.class_9037 ID = new class_370.class_9037();

    /**
     * This class is never instantiated; show is the only entry point.
     */
    private EditorToast() {
    }

    /**
     * @param message the text to show in the toast
     */
    public static void show(final String message) {
        // Every call reuses ID, so rapid repeated calls keep sharing one toast slot.
        class_370.method_1990(class_310.method_1551().method_1566(), ID,
                class_2561.method_43470(message), null);
    }
}
