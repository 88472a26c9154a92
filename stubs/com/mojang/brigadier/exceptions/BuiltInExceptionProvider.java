// Stand-in for Brigadier's built-in exception provider: the reader and dispatcher errors this parser raises.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * This stub is a final class, while Brigadier's BuiltInExceptionProvider is an interface
 * implemented by BuiltInExceptions; it also offers only these errors, where Brigadier's also
 * covers longs, floats, doubles, value bounds and more.
 */
public final class BuiltInExceptionProvider {
    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String before, String after) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(before + value + after));
    }

    private final SimpleCommandExceptionType expectedBool = simple("Expected bool");
    private final DynamicCommandExceptionType invalidBool = dynamic("Invalid bool, expected true or false but found '", "'");
    private final SimpleCommandExceptionType expectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType invalidInt = dynamic("Invalid integer '", "'");
    private final SimpleCommandExceptionType expectedStartOfQuote = simple("Expected quote to start a string");
    private final SimpleCommandExceptionType expectedEndOfQuote = simple("Unclosed quoted string");
    private final DynamicCommandExceptionType invalidEscape = dynamic("Invalid escape sequence '", "' in quoted string");
    private final DynamicCommandExceptionType expectedSymbol = dynamic("Expected '", "'");
    private final DynamicCommandExceptionType literalIncorrect = dynamic("Expected literal ", "");
    private final SimpleCommandExceptionType unknownCommand = simple("Unknown command");
    private final SimpleCommandExceptionType unknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType expectedArgumentSeparator =
            simple("Expected whitespace to end one argument, but found trailing data");

    public SimpleCommandExceptionType readerExpectedBool() {
        return expectedBool;
    }

    public DynamicCommandExceptionType readerInvalidBool() {
        return invalidBool;
    }

    public SimpleCommandExceptionType readerExpectedInt() {
        return expectedInt;
    }

    public DynamicCommandExceptionType readerInvalidInt() {
        return invalidInt;
    }

    public SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return expectedStartOfQuote;
    }

    public SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return expectedEndOfQuote;
    }

    public DynamicCommandExceptionType readerInvalidEscape() {
        return invalidEscape;
    }

    public DynamicCommandExceptionType readerExpectedSymbol() {
        return expectedSymbol;
    }

    public DynamicCommandExceptionType literalIncorrect() {
        return literalIncorrect;
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return unknownCommand;
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return unknownArgument;
    }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return expectedArgumentSeparator;
    }
}
