/*
 * Persists UI definitions as pretty-printed JSON files named after each definition, encoding and
 * decoding through UiDefinition.CODEC with JsonOps. loadAll decodes every JSON file in the UI
 * directory through load, logging and skipping any file it cannot read or decode. save and toJson
 * throw on failure, and delete only logs. uiDirectory creates the directory on each call and needs
 * AtdPaths to be initialised first.
 */
package org.test.advanced_text_display.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.data.UiDefinition;

/**
 * Filesystem persistence for {@link UiDefinition} — the same pattern
 * {@link DefinitionStorage} uses for GUIs. UI definitions land at
 * {@code <world>/atd/ui/<name>.json}.
 */
public final class UiDefinitionStorage {

    /**
     * Used only to pretty-print the encoded tree; parsing goes through JsonParser.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private UiDefinitionStorage() {}

    /**
     * Safe to call repeatedly, since an existing directory is left as is. A creation failure is
     * rethrown unchecked.
     */
    public static Path uiDirectory() {
        Path dir = AtdPaths.baseDirectory().resolve("ui");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new RuntimeException("Could not create UI storage directory " + dir, e);
        }
        return dir;
    }

    /**
     * Files are visited in directory-stream order. A listing error keeps whatever was already
     * decoded, and duplicate name() values from different files are not filtered.
     */
    public static List<UiDefinition> loadAll() {
        List<UiDefinition> loaded = new ArrayList<>();
        Path dir = uiDirectory();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                load(file).ifPresent(loaded::add);
            }
        } catch (IOException e) {
            Advanced_text_display.LOGGER.error("Failed to list UI definitions in {}", dir, e);
        }
        return loaded;
    }

    /**
     * An empty codec result is logged without a cause. Read errors, JSON syntax errors and
     * IllegalArgumentException are logged with the exception, and all of these return empty.
     */
    private static Optional<UiDefinition> load(Path file) {
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            Optional<UiDefinition> result = fromJson(text);
            if (result.isEmpty()) {
                Advanced_text_display.LOGGER.error("Failed to parse UI definition from {}", file);
            }
            return result;
        } catch (IOException | JsonParseException | IllegalArgumentException e) {
            Advanced_text_display.LOGGER.error("Failed to read UI definition from {}", file, e);
            return Optional.empty();
        }
    }

    /**
     * Malformed JSON throws from JsonParser here instead of returning empty. Codec error messages
     * are discarded.
     */
    public static Optional<UiDefinition> fromJson(String json) {
        JsonElement element = JsonParser.parseString(json);
        return UiDefinition.CODEC.parse(JsonOps.INSTANCE, element).result();
    }

    public static String toJson(UiDefinition definition) {
        Optional<JsonElement> encoded = UiDefinition.CODEC.encodeStart(JsonOps.INSTANCE, definition).result();
        if (encoded.isEmpty()) {
            throw new IllegalStateException("Failed to encode UI definition " + definition.name());
        }
        return GSON.toJson(encoded.get());
    }

    /**
     * The name becomes the file name unchanged, and an existing file of that name is overwritten.
     */
    public static void save(UiDefinition definition) {
        Path file = uiDirectory().resolve(definition.name() + ".json");
        try {
            Files.writeString(file, toJson(definition), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write UI definition to " + file, e);
        }
    }

    /**
     * deleteIfExists makes a missing file a no-op; I/O errors are logged, not thrown.
     */
    public static void delete(String name) {
        Path file = uiDirectory().resolve(name + ".json");
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            Advanced_text_display.LOGGER.error("Failed to delete UI definition {}", name, e);
        }
    }
}
