/*
 * Keeps the keys of one channel as an unmodifiable list ordered by tick. Each edit copies the
 * list, changes it and builds a new track, and the constructor re-sorts every time, so edits may
 * append in any order. withKeyframe keeps one key per tick by replacing any key already there, and
 * withKeyframeMoved builds on removal plus insertion. sample turns the keys into an x/y pair for a
 * playback time by interpolating between neighbouring keys.
 */
package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * One channel's worth of keys, sorted by tick. Sampling clamps to the first key before it
 * and to the last key at or past it.
 */
public record AnimationTrack(
        AnimationChannel channel,
        List<Keyframe> keyframes
) {

    /**
     * Channel is required; a missing keys list decodes as an empty track.
     */
    public static final Codec<AnimationTrack> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    AnimationChannel.CODEC.fieldOf("channel").forGetter(AnimationTrack::channel),
                    Keyframe.CODEC.listOf().optionalFieldOf("keyframes", List.of()).forGetter(AnimationTrack::keyframes)
            ).apply(instance, AnimationTrack::new));

    public AnimationTrack {
        // The stream sort is stable and toList is unmodifiable. Duplicate ticks from decoded data
        // are kept here; only withKeyframe collapses them.
        keyframes = keyframes.stream().sorted(Comparator.comparingInt(Keyframe::tick)).toList();
    }

    public static AnimationTrack empty(AnimationChannel channel) {
        return new AnimationTrack(channel, List.of());
    }

    public boolean isEmpty() {
        return this.keyframes.isEmpty();
    }

    /** The tick of the final key, or 0 when the track is empty. */
    public int lastTick() {
        // Relies on the constructor's sort for the last entry to be the farthest key.
        return this.keyframes.isEmpty() ? 0 : this.keyframes.get(this.keyframes.size() - 1).tick();
    }

    public AnimationTrack withKeyframe(Keyframe keyframe) {
        List<Keyframe> updated = new ArrayList<>(this.keyframes);
        updated.removeIf(existing -> existing.tick() == keyframe.tick());
        updated.add(keyframe);
        return new AnimationTrack(this.channel, updated);
    }

    public AnimationTrack withKeyframeRemoved(int tick) {
        List<Keyframe> updated = new ArrayList<>(this.keyframes);
        updated.removeIf(existing -> existing.tick() == tick);
        return new AnimationTrack(this.channel, updated);
    }

    public AnimationTrack withKeyframeMoved(int fromTick, int toTick) {
        // A missing source tick returns this track unchanged. Moving onto an occupied tick
        // overwrites the key there, and a negative target is clamped to 0 by withTick.
        return this.keyframeAt(fromTick)
                .map(keyframe -> this.withKeyframeRemoved(fromTick).withKeyframe(keyframe.withTick(toTick)))
                .orElse(this);
    }

    public Optional<Keyframe> keyframeAt(int tick) {
        return this.keyframes.stream().filter(keyframe -> keyframe.tick() == tick).findFirst();
    }

    /** The track's X/Y at the given animation time, or null when the track is empty. */
    public float[] sample(int basePlaybackTicks, float partialTick) {
        if (this.keyframes.isEmpty()) {
            return null;
        }

        // Times at or before the first key hold its value, and times at or past the last key hold
        // the last value.
        Keyframe first = this.keyframes.get(0);
        if (basePlaybackTicks <= first.tick()) {
            return new float[]{first.x(), first.y()};
        }

        Keyframe last = this.keyframes.get(this.keyframes.size() - 1);
        if (basePlaybackTicks >= last.tick()) {
            return new float[]{last.x(), last.y()};
        }

        // Finds the first key later than the playback time; its predecessor is the key the gap
        // starts from. For example, with keys x=0 at tick 0 and x=10 at tick 20, linear easing,
        // time 5 and partial 0.5, progress is 5.5/20 = 0.275 and x is 2.75.
        for (int index = 1; index < this.keyframes.size(); index++) {
            Keyframe to = this.keyframes.get(index);
            if (basePlaybackTicks < to.tick()) {
                Keyframe from = this.keyframes.get(index - 1);
                // Keeps the divisor at least one tick.
                float span = Math.max(1, to.tick() - from.tick());
                // The easing of the earlier key shapes the gap that follows it.
                float progress = from.easing().apply((basePlaybackTicks - from.tick() + partialTick) / span);
                return new float[]{from.x() + (to.x() - from.x()) * progress, from.y() + (to.y() - from.y()) * progress};
            }
        }

        return new float[]{last.x(), last.y()};
    }
}
