/*
 * Maps linear progress across the gap between two keys to eased progress, and
 * AnimationTrack.sample calls apply with that fraction. Each constant pairs a label with a curve
 * over [0, 1].
 */
package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.function.Function;

/** How a track interpolates the gap between two keys. */
public enum Easing {

    LINEAR("Linear", t -> t),
    SMOOTH("Smooth", t -> t * t * (3.0F - 2.0F * t)),
    EASE_IN("Ease in", t -> t * t),
    EASE_OUT("Ease out", t -> t * (2.0F - t)),
    /**
     * The two halves meet at 0.5; for example, t = 0.75 gives -1 + 2.5 × 0.75 = 0.875.
     */
    EASE_IN_OUT("Ease in-out", t -> t < 0.5F ? 2.0F * t * t : -1.0F + (4.0F - 2.0F * t) * t),
    /**
     * Always yields 0, so the earlier key's value holds until the next key is reached.
     */
    STEP("Step (hold)", t -> 0.0F);

    /**
     * Names are matched case-insensitively, and unknown names decode as LINEAR instead of failing.
     */
    public static final Codec<Easing> CODEC = Codec.STRING.xmap(name -> {
        try {
            return Easing.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return LINEAR;
        }
    }, easing -> easing.name().toLowerCase(Locale.ROOT));

    private final String displayName;
    private final Function<Float, Float> curve;

    Easing(String displayName, Function<Float, Float> curve) {
        this.displayName = displayName;
        this.curve = curve;
    }

    public String displayName() {
        return this.displayName;
    }

    /** {@code progress} in [0, 1] → eased progress in [0, 1]. */
    public float apply(float progress) {
        // Clamping keeps input beyond either end, such as a partial tick pushing past 1, on the
        // curve's [0, 1] range.
        return this.curve.apply(Math.clamp(progress, 0.0F, 1.0F));
    }

    public Easing next() {
        // Cycles in declaration order and wraps from STEP back to LINEAR.
        return Easing.values()[(this.ordinal() + 1) % Easing.values().length];
    }
}
