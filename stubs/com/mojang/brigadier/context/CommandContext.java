// Stand-in for Brigadier's CommandContext: the source, input, parsed arguments and nodes of one parse.
// The parser fills it in place (withNode/withArgument/withCommand) and copies it at each branch.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One mutable class plays both roles here; Brigadier splits it into a CommandContextBuilder and a
 * separate CommandContext built from it after parsing, which has no setters.
 */
public class CommandContext<S> {
    /** A node matched by the parser and the input range [start, end) it consumed. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ParsedNode<S>> getNodes() {
        return nodes;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        Class<?> wanted = MethodType.methodType(clazz).wrap().returnType();
        if (!wanted.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        }
        @SuppressWarnings("unchecked")
        V result = (V) value;
        return result;
    }

    public CommandContext<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContext<S> withNode(CommandNode<S> node, int start, int end) {
        nodes.add(new ParsedNode<>(node, start, end));
        return this;
    }

    public CommandContext<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source, input);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }
}
