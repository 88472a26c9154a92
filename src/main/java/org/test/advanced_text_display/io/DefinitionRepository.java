package org.test.advanced_text_display.io;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.test.advanced_text_display.data.GuiDefinition;

/**
 * Server-side in-memory index of GUI definitions, keyed by {@link GuiDefinition#name()}.
 * The files on disk — managed by {@link DefinitionStorage} — are the
 * source of truth; this repository is the fast-lookup cache, kept in
 * sync by {@link #put}/{@link #remove}, which write through to disk on
 * every change.
 *
 * <p><b>Live-test note:</b> if a file is edited on disk by hand while
 * the server is running, call {@link #loadFromDisk()} again to pick up
 * the change without a full restart.
 */
public final class DefinitionRepository {

    /**
     * Keyed by the decoded name, not the file name. If two files decode to the same name,
     * whichever is read last wins.
     */
    private static final Map<String, GuiDefinition> DEFINITIONS = new ConcurrentHashMap<>();

    private DefinitionRepository() {}

    /** Loads (or re-loads) every GUI file in the world's {@code gui/} directory into memory. */
    public static void loadFromDisk() {
        // Cleared first so definitions whose files were removed drop out. Lookups made during the
        // reload may briefly miss entries.
        DEFINITIONS.clear();
        for (var definition : DefinitionStorage.loadAll()) {
            DEFINITIONS.put(definition.name(), definition);
        }
    }

    public static Optional<GuiDefinition> get(String name) {
        return Optional.ofNullable(DEFINITIONS.get(name));
    }

    public static boolean exists(String name) {
        return DEFINITIONS.containsKey(name);
    }

    public static Collection<GuiDefinition> all() {
        // Returns a snapshot copy, so later put or remove calls do not change a collection already
        // handed out.
        return List.copyOf(DEFINITIONS.values());
    }

    public static void put(GuiDefinition definition) {
        DEFINITIONS.put(definition.name(), definition);
        DefinitionStorage.save(definition);
    }

    public static void remove(String name) {
        DEFINITIONS.remove(name);
        DefinitionStorage.delete(name);
    }
}
