package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;

import java.util.Locale;

/** What starts an animation. */
public enum AnimationTrigger {

    ON_CLICK,
    AFTER_PREVIOUS,
    INTERVAL,
    ON_VALUE;

    /**
     * Unknown names decode to ON_CLICK rather than failing. Encoding writes the lowercase constant
     * name and decoding upper-cases it, so stored names match in any letter case.
     */
    public static final Codec<AnimationTrigger> CODEC = Codec.STRING.xmap(name -> {
        try {
            return AnimationTrigger.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ON_CLICK;
        }
    }, trigger -> trigger.name().toLowerCase(Locale.ROOT));

    public AnimationTrigger next() {
        // Cycles in declaration order and wraps from ON_VALUE back to ON_CLICK.
        return AnimationTrigger.values()[(this.ordinal() + 1) % AnimationTrigger.values().length];
    }
}
