// Stand-in for Minecraft's built-in registries (class_7923, Registries): a handful of vanilla items and entity types.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds only ten items and six entity types, so a lookup of any other vanilla id, such as
 * minecraft:dirt, gives an empty Optional here, while the real registries hold every vanilla
 * entry.
 */
public class class_7923 {
    public static final class_7922<class_1792> field_41178 = items();
    public static final class_7922<class_1299<?>> field_41177 = entityTypes();

    private class_7923() {
    }

    private static class_7922<class_1792> items() {
        Simple<class_1792> r = new Simple<>();
        for (String path : new String[] {"stone", "diamond", "diamond_sword", "apple", "golden_apple", "bread",
                "oak_planks", "emerald", "book", "compass"}) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            r.add(id, new class_1792(id));
        }
        return r;
    }

    private static class_7922<class_1299<?>> entityTypes() {
        Simple<class_1299<?>> r = new Simple<>();
        Object[][] types = {{"allay", 0.35F, 0.6F}, {"pig", 0.9F, 0.9F}, {"cow", 0.9F, 1.4F},
                {"zombie", 0.6F, 1.95F}, {"creeper", 0.6F, 1.7F}, {"armor_stand", 0.5F, 1.975F}};
        for (Object[] t : types) {
            class_2960 id = class_2960.method_60655("minecraft", (String) t[0]);
            r.add(id, new class_1299<>(id, (Float) t[1], (Float) t[2], true));
        }
        return r;
    }

    /** An ordered in-memory registry. */
    private static final class Simple<T> implements class_7922<T> {
        private final Map<class_2960, T> entries = new LinkedHashMap<>();

        void add(class_2960 id, T value) {
            entries.put(id, value);
        }

        @Override
        public Optional<T> method_17966(class_2960 id) {
            return Optional.ofNullable(entries.get(id));
        }

        @Override
        public Set<class_2960> method_10235() {
            return Collections.unmodifiableSet(new LinkedHashSet<>(entries.keySet()));
        }
    }
}
