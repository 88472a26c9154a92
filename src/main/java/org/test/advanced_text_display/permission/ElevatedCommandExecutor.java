package org.test.advanced_text_display.permission;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.test.advanced_text_display.Advanced_text_display;

/**
 * Runs the commands bound to GUI elements on the server, as the clicking player but at a raised
 * permission level, so a non-op player can use a GUI an op built.
 */
public final class ElevatedCommandExecutor {
    /** The same level TextResolver gives its source; keep the two in step. */
    private static final int ELEVATED_LEVEL = 4;

    private ElevatedCommandExecutor() {
    }

    /** A blank command runs nothing. A failing command is logged rather than thrown to the caller. */
    public static void runAsElevated(class_3222 player, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        class_2168 source = player.method_64396().method_9206(ELEVATED_LEVEL);
        try {
            source.method_9211().method_3734().method_44252(source, command);
        } catch (RuntimeException e) {
            Advanced_text_display.LOGGER.warn("Failed to run command '{}' for {}: {}",
                    command, player.method_7334().getName(), e.getMessage());
        }
    }
}
