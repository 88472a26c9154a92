/*
 * A single immutable key: a tick, an x/y value and the easing applied to the gap after it. Every
 * field decodes with a default, and the with-methods return edited copies.
 */
package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A single key on one channel: a value at an animation tick, and the easing toward the next key. */
public record Keyframe(
        int tick,
        float x,
        float y,
        Easing easing
) {

    public static final Codec<Keyframe> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.optionalFieldOf("tick", 0).forGetter(Keyframe::tick),
                    Codec.FLOAT.optionalFieldOf("x", 0.0F).forGetter(Keyframe::x),
                    Codec.FLOAT.optionalFieldOf("y", 0.0F).forGetter(Keyframe::y),
                    Easing.CODEC.optionalFieldOf("easing", Easing.LINEAR).forGetter(Keyframe::easing)
            ).apply(instance, Keyframe::new));

    public Keyframe withTick(int tick) {
        // Only this method clamps negative ticks to 0, so moved keys never land before the start;
        // the constructor and decoding accept negative ticks.
        return new Keyframe(Math.max(0, tick), this.x, this.y, this.easing);
    }

    public Keyframe withValues(float x, float y) {
        return new Keyframe(this.tick, x, y, this.easing);
    }

    public Keyframe withEasing(Easing easing) {
        return new Keyframe(this.tick, this.x, this.y, easing);
    }
}
