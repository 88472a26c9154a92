/*
 * Pairs a frame index with a duration and decodes it from an object whose integer fields frame and
 * duration are both required, so a missing one fails decoding.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record FrameStep(int frameIndex, int durationTicks) {

    public static final Codec<FrameStep> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("frame").forGetter(FrameStep::frameIndex),
                    Codec.INT.fieldOf("duration").forGetter(FrameStep::durationTicks)
            ).apply(instance, FrameStep::new));
}
