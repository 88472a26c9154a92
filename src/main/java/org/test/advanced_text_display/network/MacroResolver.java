package org.test.advanced_text_display.network;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2487;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Expands {@code $(LABEL)} placeholders in a text element's raw text. Source data is
 * configured as a single NBT storage plus an optional dot-separated sub-path within it,
 * and each {@code $(LABEL)} maps directly to a key in that compound tag — no hidden
 * {@code data.} prefix is assumed.
 */
public final class MacroResolver {

    /**
     * Labels may contain only letters, digits and underscores. "$(my-label)" is never matched and
     * stays as written.
     */
    private static final Pattern MACRO = Pattern.compile("\\$\\(([A-Za-z0-9_]+)\\)");

    private MacroResolver() {
    }

    public static String expand(String text, Optional<String> storageId, Optional<String> path, MinecraftServer server) {
        // Without a storage or any '$', the text is returned as given and the storage is never
        // read.
        if (storageId.isEmpty() || text.indexOf('$') < 0) {
            return text;
        }

        Optional<class_2487> argsTag = readArgs(server, storageId.get(), path);
        if (argsTag.isEmpty()) {
            return text;
        }

        class_2487 args = argsTag.get();
        Matcher matcher = MACRO.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            class_2520 value = args.method_10580(matcher.group(1));
            // A label with no key in the compound keeps its "$(LABEL)" text, so unknown
            // placeholders stay visible.
            String replacement = value == null ? matcher.group(0) : stringify(value);
            // Quoting stops '$' or '\' in stored values from being read as group references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Optional<class_2487> readArgs(MinecraftServer server, String storageId, Optional<String> path) {
        class_2960 id = class_2960.method_12829(storageId);
        if (id == null) {
            return Optional.empty();
        }

        class_2487 current = server.method_22827().method_22546(id);
        // A blank path means the storage root. split drops trailing empty pieces, so "a.b." walks
        // a then b. Any missing segment leaves the whole text unexpanded.
        if (path.isPresent() && !path.get().isBlank()) {
            for (String segment : path.get().split("\\.")) {
                Optional<class_2487> next = current.method_10562(segment);
                if (next.isEmpty()) {
                    return Optional.empty();
                }
                current = next.get();
            }
        }
        return Optional.of(current);
    }

    private static String stringify(class_2520 tag) {
        return tag instanceof class_2519 st ? st.comp_3831() : tag.toString();
    }
}
