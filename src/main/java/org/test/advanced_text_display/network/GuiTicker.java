package org.test.advanced_text_display.network;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.network.payload.RefreshGuiDefinitionS2CPayload;

/**
 * Drives the live-refresh behavior for GUIs opened in play mode. Each call walks every
 * connected player's currently-open GUI, resolves its text against that player, and
 * pushes a fresh snapshot whenever the resolved definition differs from the last one
 * sent to that player.
 */
public final class GuiTicker {

    /** Last definition JSON sent per player, so unchanged resolutions produce no packet. */
    private static final Map<UUID, String> LAST_SENT = new ConcurrentHashMap<>();

    private GuiTicker() {
    }

    /**
     * Entries are dropped whenever a player has no play-mode GUI, so reopening a GUI always sends
     * a fresh snapshot, even if its resolved JSON matches the last one sent.
     */
    public static void tick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            Optional<OpenGuiTracker.OpenGui> open = OpenGuiTracker.get(player);
            if (open.isEmpty() || open.get().editMode()) {
                LAST_SENT.remove(player.method_5667());
                continue;
            }

            String guiName = open.get().guiName();
            Optional<GuiDefinition> stored = DefinitionRepository.get(guiName);
            if (stored.isEmpty()) {
                // Definition no longer exists — nothing to refresh against.
                LAST_SENT.remove(player.method_5667());
                continue;
            }

            GuiDefinition resolved = TextResolver.resolveFor(stored.get(), player);
            String resolvedJson = DefinitionStorage.toJson(resolved);
            // put records the new JSON and returns the old one in a single step. On the first tick
            // after opening, the old value is null, so a packet is always sent.
            String previous = LAST_SENT.put(player.method_5667(), resolvedJson);
            if (resolvedJson.equals(previous)) {
                continue;
            }

            ServerPlayNetworking.send(player, new RefreshGuiDefinitionS2CPayload(guiName, resolvedJson));
        }
    }

    /**
     * tick only visits connected players, so the entry of a player who has left is removed only
     * here.
     */
    public static void forget(UUID playerId) {
        LAST_SENT.remove(playerId);
    }
}
