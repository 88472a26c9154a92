// Stand-in for Minecraft's text content (class_7417, TextContent) and its kinds, written from the project's callers.
package net.minecraft;

import java.util.Optional;

public sealed interface class_7417 permits class_7417.Literal, class_7417.Translatable, class_7417.Keybind,
        class_7417.Selector, class_7417.Nbt, class_2578 {

    /** The text this content shows before resolution: "" for score, selector and nbt content. */
    default String plain() {
        return switch (this) {
            case Literal l -> l.text();
            case Translatable t -> t.key();
            case Keybind k -> k.key();
            default -> "";
        };
    }

    record Literal(String text) implements class_7417 {
    }

    record Translatable(String key) implements class_7417 {
    }

    record Keybind(String key) implements class_7417 {
    }

    record Selector(String pattern, Optional<class_2561> separator) implements class_7417 {
    }

    /** NBT read from command storage at a dotted path. */
    record Nbt(String path, class_2960 storage, boolean interpret) implements class_7417 {
    }
}
