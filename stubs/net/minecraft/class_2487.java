// Stand-in for Minecraft's NBT compound (class_2487, NbtCompound), written from the project's callers.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

/**
 * Keys keep the order they were put in this stub, so toString lists them in insertion order;
 * Minecraft's compound is backed by a hash map, whose key order is not insertion order.
 */
public final class class_2487 implements class_2520 {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** get */
    public @Nullable class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** getCompound: present only when the key holds a compound. */
    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    /** copy (deep: nested compounds are copied; the other tags are immutable). */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }

    /** put */
    public void method_10566(String key, class_2520 value) {
        entries.put(key, value);
    }

    public void method_10582(String key, String value) {
        entries.put(key, new class_2519(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new class_2497(value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, new class_2489(value));
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, new class_2481((byte) (value ? 1 : 0)));
    }

    /** getKeys */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        entries.forEach((k, v) -> {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(PLAIN_KEY.matcher(k).matches() ? k : class_2519.quote(k)).append(':').append(v);
        });
        return sb.append('}').toString();
    }
}
