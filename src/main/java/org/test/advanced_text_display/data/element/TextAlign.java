package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;

import java.util.Locale;

/** Horizontal alignment of a text element's lines inside its box. */
public enum TextAlign {
    LEFT,
    CENTER,
    RIGHT;

    /**
     * An unknown name decodes as LEFT instead of failing. Names are encoded in lower case and
     * matched ignoring case, using ROOT locale.
     */
    public static final Codec<TextAlign> CODEC = Codec.STRING.xmap(name -> {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return LEFT;
        }
    }, align -> align.name().toLowerCase(Locale.ROOT));

    /**
     * Cycles LEFT, CENTER, RIGHT, then back to LEFT. Reordering the constants changes the cycle.
     */
    public TextAlign next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
