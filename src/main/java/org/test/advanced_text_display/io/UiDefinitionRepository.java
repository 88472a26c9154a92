package org.test.advanced_text_display.io;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.test.advanced_text_display.data.UiDefinition;

/**
 * Server-side in-memory index of UI definitions, keyed by
 * {@link UiDefinition#name()} — the same pattern as
 * {@link DefinitionRepository} uses for GUIs. Files on disk, managed by
 * {@link UiDefinitionStorage}, are the source of truth.
 *
 * <p><b>Live-test note:</b> if a file is edited on disk by hand while
 * the server is running, call {@link #loadFromDisk()} again to pick up
 * the change without a full restart.
 */
public final class UiDefinitionRepository {

    /**
     * The key is the decoded name, not the file name. When two files decode to one name, only the
     * one read last remains.
     */
    private static final Map<String, UiDefinition> DEFINITIONS = new ConcurrentHashMap<>();

    private UiDefinitionRepository() {}

    /** Loads (or re-loads) every UI file in the world's {@code ui/} directory into memory. */
    public static void loadFromDisk() {
        // Clearing before reloading drops UIs whose files are gone. Concurrent lookups can miss
        // entries until the loop finishes.
        DEFINITIONS.clear();
        for (var definition : UiDefinitionStorage.loadAll()) {
            DEFINITIONS.put(definition.name(), definition);
        }
    }

    public static Optional<UiDefinition> get(String name) {
        return Optional.ofNullable(DEFINITIONS.get(name));
    }

    public static boolean exists(String name) {
        return DEFINITIONS.containsKey(name);
    }

    public static Collection<UiDefinition> all() {
        // Copied so callers get a snapshot that later put or remove calls do not affect.
        return List.copyOf(DEFINITIONS.values());
    }

    public static void put(UiDefinition definition) {
        DEFINITIONS.put(definition.name(), definition);
        UiDefinitionStorage.save(definition);
    }

    public static void remove(String name) {
        DEFINITIONS.remove(name);
        UiDefinitionStorage.delete(name);
    }
}
