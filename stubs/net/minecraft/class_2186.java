// Stand-in for Minecraft's entity selector argument (class_2186, EntityArgumentType), written from the project's callers.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntPredicate;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

public class class_2186 implements ArgumentType<class_2300> {
    private static final SimpleCommandExceptionType NO_PLAYERS =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** players() */
    public static class_2186 method_9308() {
        return new class_2186();
    }

    /** getPlayers: throws "No player was found" when the selector matches nobody. */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name)
            throws CommandSyntaxException {
        List<class_3222> players = ctx.getArgument(name, class_2300.class).getPlayers(ctx.getSource());
        if (players.isEmpty()) {
            throw NO_PLAYERS.create();
        }
        return players;
    }

    /** Reads @s, @p, @a, @r, @e (with at most an empty [] option list) or a player name or UUID. */
    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // A lone "@" reaches the default branch and reports "Unknown selector type '@'".
            // Vanilla reports a missing selector type instead.
            char type = reader.canRead() ? reader.read() : ' ';
            class_2300.Kind kind = switch (type) {
                case 's' -> class_2300.Kind.SELF;
                case 'p' -> class_2300.Kind.NEAREST;
                case 'a' -> class_2300.Kind.ALL;
                case 'r' -> class_2300.Kind.RANDOM;
                // This is accepted even though the argument was built by players(). Vanilla
                // rejects @e at parse time for a players-only argument.
                case 'e' -> class_2300.Kind.ENTITIES;
                default -> throw error("Unknown selector type '@" + (type == ' ' ? "" : type) + "'", reader);
            };
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                String option = readWhile(reader, c -> c != ']');
                if (!option.isBlank() || !reader.canRead()) {
                    throw error("Unknown selector option '" + option.split("=", 2)[0].trim() + "'", reader);
                }
                reader.skip();
            }
            return new class_2300(kind, null);
        }
        // Every non-space character is taken, with no length limit. Vanilla reads a quoted or
        // plain string and rejects a name that is not a UUID and is longer than 16 characters.
        String name = readWhile(reader, c -> !Character.isWhitespace(c));
        if (name.isEmpty()) {
            throw error("Invalid name or UUID", reader);
        }
        return new class_2300(class_2300.Kind.NAME, name);
    }

    private static String readWhile(StringReader reader, IntPredicate accept) {
        int start = reader.getCursor();
        while (reader.canRead() && accept.test(reader.peek())) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    /** A syntax error, with the input position when a reader is given. */
    static CommandSyntaxException error(String message, @Nullable StringReader reader) {
        SimpleCommandExceptionType type = new SimpleCommandExceptionType(new LiteralMessage(message));
        return reader == null ? type.create() : type.createWithContext(reader);
    }

    /** Online player names and @a @p @r @s. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        Stream<String> names = context.getSource() instanceof class_2168 source
                ? source.method_9211().method_3760().method_14571().stream().map(class_3222::method_5820)
                : Stream.empty();
        return class_2172.method_9264(Stream.concat(names, Stream.of("@a", "@p", "@r", "@s")), builder);
    }
}
