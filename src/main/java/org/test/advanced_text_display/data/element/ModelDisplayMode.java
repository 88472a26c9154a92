/*
 * Lists the ways a model element can be shown, each with a label, and cycles through or serialises
 * them.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;

import java.util.Locale;

public enum ModelDisplayMode {
    LIVE("Live"),
    STATIC("Static (faces you)"),
    ROTATING("Rotating");

    /**
     * At 30 degrees per second a full turn takes 12 seconds.
     */
    public static final float ROTATION_DEGREES_PER_SECOND = 30.0f;

    /**
     * Decoding ignores case and turns any unknown name into LIVE instead of failing; encoding
     * writes the lower-case name, so STATIC becomes "static".
     */
    public static final Codec<ModelDisplayMode> CODEC = Codec.STRING.xmap(name -> {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return LIVE;
        }
    }, mode -> mode.name().toLowerCase(Locale.ROOT));

    private final String displayName;

    ModelDisplayMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /** Whether this mode is anything other than live. */
    public boolean frozen() {
        return this != LIVE;
    }

    /**
     * Wraps around, so ROTATING.next() is LIVE.
     */
    public ModelDisplayMode next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
