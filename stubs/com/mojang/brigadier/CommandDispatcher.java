// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it, runs the
// matched command and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptionProvider;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final BuiltInExceptionProvider ERRORS = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
    // Best parse first: the one that read all input, then the one without child errors; ties keep tree order.
    private final Comparator<ParseResults<S>> bestFirst = Comparator
            .comparing((ParseResults<S> p) -> p.getReader().canRead())
            .thenComparing(p -> !p.getExceptions().isEmpty());
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw (context.getNodes().isEmpty() ? ERRORS.dispatcherUnknownCommand() : ERRORS.dispatcherUnknownArgument())
                    .createWithContext(reader);
        }
        // Brigadier throws dispatcherUnknownCommand().createWithContext(reader) here and takes its
        // text from the exception provider; this stub sets the message itself.
        if (context.getCommand() == null) {
            throw new CommandSyntaxException(ERRORS.dispatcherUnknownCommand(),
                    new LiteralMessage("Unknown or incomplete command"), reader.getString(), reader.getCursor());
        }
        // Runs the matched node's command and returns its result; Brigadier's execute also follows
        // redirects and forks and reports each result to a ResultConsumer, none of which this stub
        // does.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseChildren(root, new StringReader(input), new CommandContext<>(source, input));
    }

    /** Tries the relevant children of node at the reader's position and returns the best resulting parse. */
    private ParseResults<S> parseChildren(CommandNode<S> node, StringReader original, CommandContext<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.getSource())) {
                continue;
            }
            CommandContext<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                // A RuntimeException thrown by parse escapes this stub, unlike Brigadier, which
                // turns it into a dispatcherParseException kept among the child errors.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw ERRORS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                candidates.add(parseChildren(child, reader, context));
            } else {
                candidates.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (candidates.isEmpty()) {
            return new ParseResults<>(soFar, original, errors);
        }
        candidates.sort(bestFirst);
        return candidates.get(0);
    }

    /**
     * Completions at the end of the input: the usable children of the last node that ends before the cursor,
     * matched against the text after it.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = parse.getReader().getString();
        CommandNode<S> parent = root;
        int start = 0;
        for (CommandContext.ParsedNode<S> parsed : context.getNodes()) {
            if (parsed.end() < input.length()) {
                parent = parsed.node();
                start = parsed.end() + 1;
            }
        }
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, input.length()))));
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest here offers nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(done -> Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}
