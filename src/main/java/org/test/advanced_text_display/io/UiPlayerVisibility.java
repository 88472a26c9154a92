package org.test.advanced_text_display.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_4844;

import org.test.advanced_text_display.Advanced_text_display;

/**
 * Per-player, per-UI visibility overrides, persisted to a single JSON
 * file alongside the UI definitions
 * ({@code <world>/atd/ui_player_visibility.json}).
 *
 * <p>Each UI has two separate lists: players it is <b>hidden</b> for
 * and players it is <b>shown</b> for.
 */
public final class UiPlayerVisibility {

    /** File format for the whole persisted state. */
    private record VisibilityData(Map<String, Set<UUID>> hidden, Map<String, Set<UUID>> shown) {}

    /**
     * Maps a UI name to a set of player UUIDs. The same codec serves both the hidden and the shown
     * lists.
     */
    private static final Codec<Map<String, Set<UUID>>> NAME_TO_PLAYERS_CODEC =
        Codec.unboundedMap(Codec.STRING, class_4844.field_47491);

    /**
     * Both keys default to an empty map, so a file with only one of them, or neither, still
     * decodes.
     */
    private static final Codec<VisibilityData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        NAME_TO_PLAYERS_CODEC.optionalFieldOf("hidden", Map.of()).forGetter(VisibilityData::hidden),
        NAME_TO_PLAYERS_CODEC.optionalFieldOf("shown", Map.of()).forGetter(VisibilityData::shown)
    ).apply(instance, VisibilityData::new));

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The two maps are independent. setOverrideFor keeps a player in at most one of them per UI,
     * but a hand-edited file can list a player in both.
     */
    private static final Map<String, Set<UUID>> HIDDEN_FOR = new ConcurrentHashMap<>();
    private static final Map<String, Set<UUID>> SHOWN_FOR = new ConcurrentHashMap<>();

    private UiPlayerVisibility() {}

    private static Path file() {
        return AtdPaths.baseDirectory().resolve("ui_player_visibility.json");
    }

    public static void loadFromDisk() {
        // Cleared first, so a missing, malformed or undecodable file leaves no overrides at all. A
        // decode failure is not logged; only read and JSON syntax errors are.
        HIDDEN_FOR.clear();
        SHOWN_FOR.clear();
        Path file = file();
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(text))
                .result()
                .ifPresent(data -> {
                    putAllConcurrent(HIDDEN_FOR, data.hidden());
                    putAllConcurrent(SHOWN_FOR, data.shown());
                });
        } catch (IOException | JsonParseException e) {
            Advanced_text_display.LOGGER.error("Failed to read per-player UI visibility from {}", file, e);
        }
    }

    private static void putAllConcurrent(Map<String, Set<UUID>> target, Map<String, Set<UUID>> source) {
        for (var entry : source.entrySet()) {
            // Copies into concurrent key sets so that later add and remove calls work on mutable,
            // thread-safe sets, whatever set type the codec produced.
            target.computeIfAbsent(entry.getKey(), unused -> ConcurrentHashMap.newKeySet()).addAll(entry.getValue());
        }
    }

    private static void save() {
        Path file = file();
        try {
            // file() does not create the directory, unlike the other storage paths, so it is
            // created here before writing.
            Files.createDirectories(file.getParent());
            VisibilityData data = new VisibilityData(HIDDEN_FOR, SHOWN_FOR);
            JsonElement encoded = CODEC.encodeStart(JsonOps.INSTANCE, data)
                .result()
                .orElseThrow(() -> new IllegalStateException("Failed to encode per-player UI visibility"));
            Files.writeString(file, GSON.toJson(encoded), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Write failures are only logged, and callers see no error, so the in-memory change
            // stays even when the file was not updated.
            Advanced_text_display.LOGGER.error("Failed to write per-player UI visibility to {}", file, e);
        }
    }

    public static boolean isHiddenFor(String uiName, UUID playerId) {
        // A UI with no entry counts as neither hidden nor shown for anyone.
        return HIDDEN_FOR.getOrDefault(uiName, Set.of()).contains(playerId);
    }

    public static boolean isShownFor(String uiName, UUID playerId) {
        return SHOWN_FOR.getOrDefault(uiName, Set.of()).contains(playerId);
    }

    /**
     * Sets one player's override for {@code uiName}: {@code hidden = true}
     * adds them to the hidden list, {@code hidden = false} to the shown
     * list. Either way they are removed from the other list, and the
     * change is persisted immediately.
     */
    public static void setOverrideFor(String uiName, UUID playerId, boolean hidden) {
        if (hidden) {
            HIDDEN_FOR.computeIfAbsent(uiName, unused -> ConcurrentHashMap.newKeySet()).add(playerId);
            // Removing the last player leaves an empty set under the UI name, and that empty set
            // is still written to the file.
            var shown = SHOWN_FOR.get(uiName);
            if (shown != null) {
                shown.remove(playerId);
            }
        } else {
            SHOWN_FOR.computeIfAbsent(uiName, unused -> ConcurrentHashMap.newKeySet()).add(playerId);
            var hiddenSet = HIDDEN_FOR.get(uiName);
            if (hiddenSet != null) {
                hiddenSet.remove(playerId);
            }
        }
        save();
    }

    /**
     * Clears both lists for {@code uiName}, persisting only if anything
     * was removed.
     */
    public static void clearAll(String uiName) {
        // Both removals always run. The file is rewritten only when at least one of the two lists
        // existed.
        boolean changed = HIDDEN_FOR.remove(uiName) != null;
        changed |= SHOWN_FOR.remove(uiName) != null;
        if (changed) {
            save();
        }
    }
}
