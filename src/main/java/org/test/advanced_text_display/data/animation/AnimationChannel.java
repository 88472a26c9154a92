package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;

import java.util.Locale;

/** The independently animated channels of a single element. */
public enum AnimationChannel {

    POSITION("Position", true),
    ROTATION("Rotation", false),
    SCALE("Scale", false);

    /**
     * Unknown names decode to POSITION rather than failing. Encoding writes the lowercase constant
     * name and decoding upper-cases it, so stored names match in any letter case.
     */
    public static final Codec<AnimationChannel> CODEC = Codec.STRING.xmap(name -> {
        try {
            return AnimationChannel.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return POSITION;
        }
    }, channel -> channel.name().toLowerCase(Locale.ROOT));

    private final String displayName;
    private final boolean twoDimensional;

    AnimationChannel(String displayName, boolean twoDimensional) {
        this.displayName = displayName;
        this.twoDimensional = twoDimensional;
    }

    public String displayName() {
        return this.displayName;
    }

    /** Position keys carry both an X/Y pair; rotation and scale carry a single value. */
    public boolean twoDimensional() {
        return this.twoDimensional;
    }

    /** The value of this channel when an element carries no motion on it yet. */
    public float neutralValue() {
        // Any channel other than SCALE, including ones added later, falls back to 0.
        return this == SCALE ? 1.0F : 0.0F;
    }
}
