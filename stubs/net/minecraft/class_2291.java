// Stand-in for Minecraft's item string reader (class_2291, ItemStringReader): "id[components]" over the item registry.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2291 {
    /**
     * The registries are ignored, and items are looked up in the global item registry instead.
     */
    public class_2291(class_7225.class_7874 registries) {
    }

    public class_7215 method_9789(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        String idText = reader.getString().substring(start, reader.getCursor());
        class_2960 id = class_2960.method_12829(idText);
        class_1792 item = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null) {
            reader.setCursor(start);
            throw error("Unknown item '" + idText + "'", reader);
        }
        int open = reader.getCursor();
        if (reader.canRead() && reader.peek() == '[') {
            // The bracketed text is only skipped and kept raw. Vanilla parses each component and
            // rejects unknown types or bad values.
            readBracketed(reader, open);
        }
        class_9326 changes = new class_9326(reader.getString().substring(open, reader.getCursor()));
        return new class_7215(() -> item, changes);
    }

    /** Skips a "[...]" block, minding nested brackets/braces and quoted strings. */
    private static void readBracketed(StringReader reader, int open) throws CommandSyntaxException {
        int depth = 0;
        char quote = 0;
        while (reader.canRead()) {
            char c = reader.read();
            if (quote != 0) {
                if (c == '\\' && reader.canRead()) {
                    reader.skip();
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return;
            }
        }
        throw error("Expected ']' to close the component list started at " + open, reader);
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    /** Parse result: the item holder and the component changes. */
    public record class_7215(class_6880<class_1792> comp_628, class_9326 comp_2439) {
    }
}
