package org.test.advanced_text_display.network;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * Tracks which GUI (and whether it is in edit mode) each connected player currently has
 * open on their client. The server needs to remember what that client is looking at to
 * validate button clicks, field submissions and definition saves. Never persisted.
 */
public final class OpenGuiTracker {

    /**
     * editMode false means play mode. Clicks and submissions are accepted only in play mode, and
     * saves only in edit mode.
     */
    public record OpenGui(String guiName, boolean editMode) {
    }

    private static final Map<UUID, OpenGui> OPEN_GUIS = new ConcurrentHashMap<>();

    private OpenGuiTracker() {
    }

    /**
     * There is one entry per player, so opening another GUI replaces the previous one.
     */
    public static void markOpen(class_3222 player, String guiName, boolean editMode) {
        OPEN_GUIS.put(player.method_5667(), new OpenGui(guiName, editMode));
    }

    public static void markClosed(class_3222 player) {
        OPEN_GUIS.remove(player.method_5667());
    }

    public static Optional<OpenGui> get(class_3222 player) {
        return Optional.ofNullable(OPEN_GUIS.get(player.method_5667()));
    }
}
