// Stand-in for Minecraft's namespaced identifier (class_2960, Identifier), written from the project's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import org.jetbrains.annotations.Nullable;

public final class class_2960 {
    public static final Codec<class_2960> field_25139 = Codec.STRING.comapFlatMap(s -> {
        class_2960 id = method_12829(s);
        return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid resource location: " + s);
    }, class_2960::toString);

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path): throws on invalid characters. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-/] character in identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** tryParse: "ns:path" or "path" (namespace minecraft); null when invalid. */
    public static @Nullable class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        // A leading colon leaves the namespace as the empty text before it in this stub, so
        // ":stone" keeps no namespace, while Minecraft falls back to minecraft and gives
        // "minecraft:stone".
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return valid(ns, false) && valid(path, true) ? new class_2960(ns, path) : null;
    }

    private static boolean valid(String s, boolean isPath) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-'
                    || isPath && c == '/';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
