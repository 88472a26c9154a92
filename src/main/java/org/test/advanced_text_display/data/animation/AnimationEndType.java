package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;

import java.util.Locale;

/** What an animation does when playback reaches its last key. */
public enum AnimationEndType {

    ONCE,
    LOOP,
    HOLD_LAST;

    /**
     * Unknown names decode to ONCE rather than failing. Encoding writes the lowercase constant
     * name and decoding upper-cases it, so stored names match in any letter case.
     */
    public static final Codec<AnimationEndType> CODEC = Codec.STRING.xmap(name -> {
        try {
            return AnimationEndType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ONCE;
        }
    }, endType -> endType.name().toLowerCase(Locale.ROOT));

    public AnimationEndType next() {
        // Cycles in declaration order and wraps from HOLD_LAST back to ONCE.
        return AnimationEndType.values()[(this.ordinal() + 1) % AnimationEndType.values().length];
    }
}
