// Stand-in for Minecraft's UUID helpers (class_4844, Uuids), written from the project's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class class_4844 {
    private static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s);
        }
    }, UUID::toString);

    /** A set of UUIDs as a JSON list of UUID strings. */
    public static final Codec<Set<UUID>> field_47491 = STRING_CODEC.listOf()
            .xmap(list -> (Set<UUID>) new LinkedHashSet<>(list), set -> (List<UUID>) new ArrayList<>(set));

    private class_4844() {
    }
}
