/*
 * Names the four directions a progress bar can fill in and serialises them as lower-case strings.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

public enum ProgressDirection {
    RIGHT,
    LEFT,
    UP,
    DOWN;

    /**
     * Decoding ignores case but, unlike ModelSource and ModelDisplayMode, fails with an error for
     * an unknown name.
     */
    public static final Codec<ProgressDirection> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                try {
                    return DataResult.success(valueOf(name.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Unknown progress direction: " + name);
                }
            },
            direction -> direction.name().toLowerCase(Locale.ROOT)
    );

    public boolean horizontal() {
        return this == RIGHT || this == LEFT;
    }

    /**
     * Cycles in declaration order, so DOWN.next() is RIGHT.
     */
    public ProgressDirection next() {
        ProgressDirection[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
