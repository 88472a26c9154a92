/*
 * Persists GUI definitions as pretty-printed JSON, one file per definition name, by running
 * GuiDefinition.CODEC through JsonOps in both directions. loadAll lists the JSON files and decodes
 * each one through load, which logs and skips any file it cannot read or decode, so one bad file
 * does not stop the rest. save and toJson throw on failure, while delete only logs. Every path is
 * resolved through guiDirectory, which depends on AtdPaths having been given the server first.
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
import org.test.advanced_text_display.data.GuiDefinition;

/**
 * Filesystem persistence for {@link GuiDefinition}, encoded as JSON
 * through its codec. GUI definitions land at
 * {@code <world>/atd/gui/<name>.json}.
 */
public final class DefinitionStorage {

    /**
     * Only formats the JsonElement tree the codec produces; decoding uses JsonParser directly.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private DefinitionStorage() {}

    /**
     * Called on every access. createDirectories does nothing when the directory already exists,
     * and a failure becomes unchecked.
     */
    public static Path guiDirectory() {
        Path dir = AtdPaths.baseDirectory().resolve("gui");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new RuntimeException("Could not create GUI storage directory " + dir, e);
        }
        return dir;
    }

    /**
     * The order follows the directory stream. If listing fails part way, the definitions decoded
     * so far are still returned. Two files that decode to the same name() both appear in the list.
     */
    public static List<GuiDefinition> loadAll() {
        List<GuiDefinition> loaded = new ArrayList<>();
        Path dir = guiDirectory();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                load(file).ifPresent(loaded::add);
            }
        } catch (IOException e) {
            Advanced_text_display.LOGGER.error("Failed to list GUI definitions in {}", dir, e);
        }
        return loaded;
    }

    /**
     * A codec rejection yields empty with no exception to log. A read error, bad JSON syntax or an
     * IllegalArgumentException is logged with its cause, and the result is also empty.
     */
    private static Optional<GuiDefinition> load(Path file) {
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            Optional<GuiDefinition> result = fromJson(text);
            if (result.isEmpty()) {
                Advanced_text_display.LOGGER.error("Failed to parse GUI definition from {}", file);
            }
            return result;
        } catch (IOException | JsonParseException | IllegalArgumentException e) {
            Advanced_text_display.LOGGER.error("Failed to read GUI definition from {}", file, e);
            return Optional.empty();
        }
    }

    /**
     * Malformed text makes JsonParser throw rather than return empty. Codec errors become
     * Optional.empty() and their message is dropped.
     */
    public static Optional<GuiDefinition> fromJson(String json) {
        JsonElement element = JsonParser.parseString(json);
        return GuiDefinition.CODEC.parse(JsonOps.INSTANCE, element).result();
    }

    public static String toJson(GuiDefinition definition) {
        Optional<JsonElement> encoded = GuiDefinition.CODEC.encodeStart(JsonOps.INSTANCE, definition).result();
        if (encoded.isEmpty()) {
            throw new IllegalStateException("Failed to encode GUI definition " + definition.name());
        }
        return GSON.toJson(encoded.get());
    }

    /**
     * The name is used as the file name as given, so saving under an existing name overwrites that
     * file.
     */
    public static void save(GuiDefinition definition) {
        Path file = guiDirectory().resolve(definition.name() + ".json");
        try {
            Files.writeString(file, toJson(definition), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write GUI definition to " + file, e);
        }
    }

    /**
     * A missing file is not an error, and an I/O failure is only logged.
     */
    public static void delete(String name) {
        Path file = guiDirectory().resolve(name + ".json");
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            Advanced_text_display.LOGGER.error("Failed to delete GUI definition {}", name, e);
        }
    }
}
