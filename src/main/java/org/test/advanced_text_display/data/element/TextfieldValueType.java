package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;

import java.util.Locale;

/** How a submitted textfield or slider value is stored in command storage. */
public enum TextfieldValueType {
    STRING,
    INT,
    DOUBLE,
    BOOLEAN;

    /**
     * An unknown name decodes as STRING instead of failing. Names are encoded in lower case and
     * matched ignoring case, using ROOT locale.
     */
    public static final Codec<TextfieldValueType> CODEC = Codec.STRING.xmap(name -> {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return STRING;
        }
    }, type -> type.name().toLowerCase(Locale.ROOT));

    /**
     * Cycles STRING, INT, DOUBLE, BOOLEAN, then back to STRING. Reordering the constants changes
     * the cycle.
     */
    public TextfieldValueType next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
