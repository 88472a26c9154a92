package org.test.advanced_text_display.client.screen.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Searchable index of the base game's item/block ids. */
@Environment(EnvType.CLIENT)
public final class MinecraftAssetIndex {
    /**
     * This stays null until the first search. It is then built once and never refreshed, so later
     * registry changes are not reflected.
     */
    private static List<String> allIds;

    private MinecraftAssetIndex() {
    }

    /**
     * @return every id in the base game's item registry, sorted; built once and cached
     */
    private static List<String> all() {
        if (allIds == null) {
            final List<String> ids = new ArrayList<>();

            for (final class_2960 location : class_7923.field_41178.method_10235()) {
                ids.add(location.toString());
            }

            // Plain String ordering, so ids sort by namespace first and then by path.
            ids.sort(String::compareTo);
            allIds = List.copyOf(ids);
        }

        return allIds;
    }

    /**
     * @param query a substring to match against the full id - case-insensitive; blank returns everything up to {@code limit}
     * @param limit the cap on how many results to return
     * @return the ids matching {@code query}, in id-sorted order
     */
    public static List<String> search(final String query, final int limit) {
        // Only the query is trimmed and lowercased; ids are matched exactly as the registry prints
        // them.
        final String needle = query.trim().toLowerCase(Locale.ROOT);
        final List<String> results = new ArrayList<>();

        for (final String id : all()) {
            if (needle.isEmpty() || id.contains(needle)) {
                results.add(id);

                // Scanning stops as soon as the cap is reached, so later matches are never
                // visited.
                if (results.size() >= limit) {
                    break;
                }
            }
        }

        return results;
    }
}
