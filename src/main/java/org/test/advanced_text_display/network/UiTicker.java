package org.test.advanced_text_display.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.network.payload.SyncUiS2CPayload;

/**
 * Re-resolves every non-hidden UI definition for each online player every tick
 * (see {@link TextResolver}) and only sends a {@link SyncUiS2CPayload} when the
 * resolved JSON differs from what was last sent to that player.
 */
public final class UiTicker {
    /**
     * Maps UI name to player UUID to the JSON last sent to that player for that UI.
     */
    private static final Map<String, Map<UUID, String>> LAST_SENT_JSON = new ConcurrentHashMap<>();

    private UiTicker() {
    }

    public static void tick(MinecraftServer server) {
        for (UiDefinition definition : UiDefinitionRepository.all()) {
            if (definition.hidden()) {
                // Dropping the cache means that once the UI is visible again, every player gets a
                // fresh send.
                LAST_SENT_JSON.remove(definition.name());
                continue;
            }
            Map<UUID, String> perViewer = LAST_SENT_JSON.computeIfAbsent(definition.name(), n -> new ConcurrentHashMap<>());
            for (class_3222 target : server.method_3760().method_14571()) {
                String resolvedJson = UiDefinitionStorage.toJson(TextResolver.resolveFor(definition, target));
                // put returns null for a player not yet cached, and that never equals the JSON, so
                // the first tick always sends.
                String previous = perViewer.put(target.method_5667(), resolvedJson);
                if (!resolvedJson.equals(previous)) {
                    ServerPlayNetworking.send(target, new SyncUiS2CPayload(resolvedJson));
                }
            }
        }
    }

    /** Immediately sends the resolved definition to one player and records it as last sent. */
    public static void sendTo(class_3222 target, UiDefinition definition) {
        String resolvedJson = UiDefinitionStorage.toJson(TextResolver.resolveFor(definition, target));
        // The JSON is recorded before sending, so the next tick skips it if it is identical.
        LAST_SENT_JSON.computeIfAbsent(definition.name(), n -> new ConcurrentHashMap<>()).put(target.method_5667(), resolvedJson);
        ServerPlayNetworking.send(target, new SyncUiS2CPayload(resolvedJson));
    }

    /** Drops the cached JSON of a UI, so stale cache entries don't suppress the next send. */
    public static void forget(String name) {
        LAST_SENT_JSON.remove(name);
    }

    /**
     * A player who returns gets every UI sent again on the next tick.
     */
    public static void forget(UUID playerId) {
        LAST_SENT_JSON.values().forEach(perViewer -> perViewer.remove(playerId));
    }
}
