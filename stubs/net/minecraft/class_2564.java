// Stand-in for Minecraft's text utilities (class_2564, Texts): resolving score, selector and nbt text, written from the project's callers.
package net.minecraft;

import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.stream.Collectors;
import org.jetbrains.annotations.Nullable;

public final class class_2564 {
    private class_2564() {
    }

    /**
     * parse: a new text where score, selector and nbt (storage) contents become literals resolved for the
     * source and sender; style is copied and siblings are resolved the same way.
     */
    public static class_5250 method_10881(@Nullable class_2168 source, class_2561 text, @Nullable class_1297 sender,
            int depth) throws CommandSyntaxException {
        class_5250 out = depth > 100 ? new class_5250(text.method_10851())
                : resolve(source, text.method_10851(), sender, depth);
        if (text instanceof class_5250 t) {
            t.style.entrySet().forEach(e -> out.style.add(e.getKey(), e.getValue().deepCopy()));
        }
        for (class_2561 sibling : text.method_10855()) {
            out.method_10852(depth > 100 ? sibling : method_10881(source, sibling, sender, depth + 1));
        }
        return out;
    }

    private static class_5250 resolve(@Nullable class_2168 source, class_7417 content, @Nullable class_1297 sender,
            int depth) throws CommandSyntaxException {
        if (source == null) {
            return new class_5250(content instanceof class_2578 || content instanceof class_7417.Selector
                    || content instanceof class_7417.Nbt ? new class_7417.Literal("") : content);
        }
        return switch (content) {
            case class_2578 score -> class_2561.method_43470(score(source, score, sender));
            case class_7417.Selector s -> {
                // Matches become plain player names joined into one literal here, and only online
                // players can match; Minecraft's selector text joins each matched entity's display
                // name as separate styled texts.
                String separator = s.separator().map(class_2561::getString).orElse(", ");
                yield class_2561.method_43470(select(source, s.pattern()).stream()
                        .map(class_3222::method_5820).collect(Collectors.joining(separator)));
            }
            case class_7417.Nbt n -> nbt(source, n, sender, depth);
            default -> new class_5250(content);
        };
    }

    private static String score(class_2168 source, class_2578 score, @Nullable class_1297 sender)
            throws CommandSyntaxException {
        class_2995 scoreboard = source.method_9211().method_3845();
        class_266 objective = scoreboard.method_1170(score.objective());
        if (objective == null) {
            return "";
        }
        class_9015 holder;
        String name = score.name();
        if (name.equals("*") || name.equals("@s")) {
            holder = sender != null ? sender : source.method_9228();
            if (holder == null) {
                return "";
            }
        } else {
            List<class_3222> players = select(source, name);
            if (players.size() > 1) {
                throw class_2186.error("Only one entity is allowed, but the provided selector allows more than one", null);
            }
            // A name that matches no online player is still a score holder (offline or fake players).
            holder = players.isEmpty() ? () -> name : players.get(0);
        }
        Integer value = scoreboard.getScore(holder, objective);
        return value == null ? "" : value.toString();
    }

    /** Parses a whole selector string ("@a", "Steve") and lists the players it matches. */
    private static List<class_3222> select(class_2168 source, String pattern) throws CommandSyntaxException {
        StringReader reader = new StringReader(pattern);
        class_2300 selector = new class_2186().parse(reader);
        if (reader.canRead()) {
            throw class_2186.error("Unexpected text after selector", reader);
        }
        return selector.getPlayers(source);
    }

    private static class_5250 nbt(class_2168 source, class_7417.Nbt n, @Nullable class_1297 sender, int depth)
            throws CommandSyntaxException {
        class_2520 tag = source.method_9211().method_22827().method_22546(n.storage());
        if (!n.path().isBlank()) {
            // This stub follows only dot-separated compound keys, and reads only command storage;
            // Minecraft's nbt text can also read blocks and entities, and accepts full NBT paths
            // with list indices and quoted keys.
            for (String key : n.path().split("\\.")) {
                tag = tag instanceof class_2487 compound ? compound.method_10580(key) : null;
            }
        }
        if (tag == null) {
            return class_2561.method_43473();
        }
        if (tag instanceof class_2519 string) {
            if (n.interpret()) {
                try {
                    return method_10881(source, class_8824.decode(JsonParser.parseString(string.comp_3831())),
                            sender, depth + 1);
                } catch (RuntimeException notText) {
                    // not a text component: shown as it is
                }
            }
            return class_2561.method_43470(string.comp_3831());
        }
        return class_2561.method_43470(tag.toString());
    }
}
