/*
 * Holds one animation clip as an immutable value: per-channel tracks plus playback settings, where
 * every edit returns a new copy through a with-method. Decoding runs CODEC into fromStoredParts,
 * which keeps the stored tracks unless they are empty and an older combined keyframe list is
 * present; in that case convertLegacy rebuilds position, rotation and scale tracks from it. The
 * legacy getter always supplies an empty list, so encoding never carries legacy keys. Queries such
 * as track, keyframeAt and lengthTicks read through the tracks list and substitute an empty track
 * for a channel that has none.
 */
package org.test.advanced_text_display.data.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** An animation clip: several per-channel tracks plus trigger/playback metadata. */
public record AnimationDefinition(
        String name,
        String targetElementId,
        List<AnimationTrack> tracks,
        AnimationTrigger trigger,
        AnimationEndType endType,
        float speed,
        float intervalSeconds,
        String valueText,
        float valueThreshold
) {

    /**
     * Only name is required; every other field falls back to the same default that blank uses,
     * with target defaulting to an empty string. The ten fields are handed to fromStoredParts by
     * position, so their order here must match its parameter order, and the keyframes entry fills
     * the legacy slot.
     */
    public static final Codec<AnimationDefinition> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("name").forGetter(AnimationDefinition::name),
                    Codec.STRING.optionalFieldOf("target_element_id", "").forGetter(AnimationDefinition::targetElementId),
                    AnimationTrack.CODEC.listOf().optionalFieldOf("tracks", List.of()).forGetter(AnimationDefinition::tracks),
                    // Pre-channel clips stored a combined x/y/scale/rotation list; read-only, kept only
                    // so those clips still load. New clips never write it.
                    LegacyKeyframe.CODEC.listOf().optionalFieldOf("keyframes", List.of()).forGetter(animation -> List.of()),
                    AnimationTrigger.CODEC.optionalFieldOf("trigger", AnimationTrigger.ON_CLICK).forGetter(AnimationDefinition::trigger),
                    AnimationEndType.CODEC.optionalFieldOf("end_type", AnimationEndType.ONCE).forGetter(AnimationDefinition::endType),
                    Codec.FLOAT.optionalFieldOf("speed", 1.0F).forGetter(AnimationDefinition::speed),
                    Codec.FLOAT.optionalFieldOf("interval_seconds", 5.0F).forGetter(AnimationDefinition::intervalSeconds),
                    Codec.STRING.optionalFieldOf("value_text", "").forGetter(AnimationDefinition::valueText),
                    Codec.FLOAT.optionalFieldOf("value_threshold", 1.0F).forGetter(AnimationDefinition::valueThreshold)
            ).apply(instance, AnimationDefinition::fromStoredParts));

    /** The legacy combined keyframe shape, read-only — see {@link #convertLegacy}. */
    private record LegacyKeyframe(float offsetX, float offsetY, float scale, float rotation, int durationTicks) {

        /**
         * Missing legacy fields default to no offset, no rotation, a scale of one and a duration
         * of 20 ticks.
         */
        static final Codec<LegacyKeyframe> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.FLOAT.optionalFieldOf("offset_x", 0.0F).forGetter(LegacyKeyframe::offsetX),
                        Codec.FLOAT.optionalFieldOf("offset_y", 0.0F).forGetter(LegacyKeyframe::offsetY),
                        Codec.FLOAT.optionalFieldOf("scale", 1.0F).forGetter(LegacyKeyframe::scale),
                        Codec.FLOAT.optionalFieldOf("rotation", 0.0F).forGetter(LegacyKeyframe::rotation),
                        Codec.INT.optionalFieldOf("duration_ticks", 20).forGetter(LegacyKeyframe::durationTicks)
                ).apply(instance, LegacyKeyframe::new));
    }

    /**
     * Prefers the current {@code tracks} field and only falls back to legacy {@code keyframes}
     * when the newer per-channel animation data is empty.
     */
    private static AnimationDefinition fromStoredParts(
            String name,
            String targetElementId,
            List<AnimationTrack> tracks,
            List<LegacyKeyframe> legacy,
            AnimationTrigger trigger,
            AnimationEndType endType,
            float speed,
            float intervalSeconds,
            String valueText,
            float valueThreshold
    ) {
        // Tracks win whenever any are stored. Legacy keys are converted only when the track list
        // is empty and the legacy list is not. If both are empty, the clip gets an empty track
        // list.
        return new AnimationDefinition(
                name,
                targetElementId,
                tracks.isEmpty() && !legacy.isEmpty() ? convertLegacy(legacy) : tracks,
                trigger,
                endType,
                speed,
                intervalSeconds,
                valueText,
                valueThreshold
        );
    }

    /** Fan a legacy combined-keyframe list out into the per-channel tracks it expresses. */
    private static List<AnimationTrack> convertLegacy(List<LegacyKeyframe> legacy) {
        // The three lists grow in lockstep, with one key each per legacy entry, so every converted
        // track has the same tick layout.
        List<Keyframe> position = new ArrayList<>();
        List<Keyframe> rotation = new ArrayList<>();
        List<Keyframe> scale = new ArrayList<>();

        // Each duration is the gap before its entry, not after it. The first entry sits at tick 0
        // and its duration is ignored, and negative durations count as zero. For example,
        // durations 20, 10 and 30 give ticks 0, 10 and 40.
        int tick = 0;
        for (int index = 0; index < legacy.size(); index++) {
            LegacyKeyframe keyframe = legacy.get(index);
            if (index > 0) {
                tick += Math.max(0, keyframe.durationTicks());
            }

            // Rotation and scale are single-value channels, so only x carries their value and y is
            // fixed at 0. Every converted key eases linearly.
            position.add(new Keyframe(tick, keyframe.offsetX(), keyframe.offsetY(), Easing.LINEAR));
            rotation.add(new Keyframe(tick, keyframe.rotation(), 0.0F, Easing.LINEAR));
            scale.add(new Keyframe(tick, keyframe.scale(), 0.0F, Easing.LINEAR));
        }

        // Only reached with a non-empty legacy list, so each of the three tracks holds at least
        // one key.
        return List.of(
                new AnimationTrack(AnimationChannel.POSITION, position),
                new AnimationTrack(AnimationChannel.ROTATION, rotation),
                new AnimationTrack(AnimationChannel.SCALE, scale)
        );
    }

    public static AnimationDefinition blank(String name, String targetElementId) {
        return new AnimationDefinition(name, targetElementId, List.of(), AnimationTrigger.ON_CLICK, AnimationEndType.ONCE, 1.0F, 5.0F, "", 1.0F);
    }

    /** The track for {@code channel}, or an empty track if the clip has none yet. */
    public AnimationTrack track(AnimationChannel channel) {
        // The first track on the channel wins; withTrack keeps at most one per channel, but
        // decoded data is not checked for duplicates.
        return this.tracks.stream()
                .filter(track -> track.channel() == channel)
                .findFirst()
                .orElseGet(() -> AnimationTrack.empty(channel));
    }

    /** Total duration of the clip in ticks: the farthest keyframe across every track. */
    public int lengthTicks() {
        // Each track is already sorted, so its lastTick is its farthest key. For example, tracks
        // ending at 40 and 60 give a length of 60.
        int longest = 0;
        for (AnimationTrack track : this.tracks) {
            longest = Math.max(longest, track.lastTick());
        }
        // The floor of one tick means an empty clip, or one with every key at tick 0, still
        // reports a length of 1 rather than 0.
        return Math.max(1, longest);
    }

    public boolean hasKeyframes() {
        // False both when there are no tracks and when every track exists but holds no keys.
        return this.tracks.stream().anyMatch(track -> !track.isEmpty());
    }

    /** Replace the track on its channel, keeping all other channels. */
    public AnimationDefinition withTrack(AnimationTrack track) {
        // Any tracks already on the channel are removed, and the new one is appended at the end,
        // so the list order changes but each channel keeps one track.
        List<AnimationTrack> updated = new ArrayList<>(this.tracks);
        updated.removeIf(existing -> existing.channel() == track.channel());
        updated.add(track);
        return withTracks(updated);
    }

    public AnimationDefinition withTracks(List<AnimationTrack> tracks) {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
        // reach the clip; a null entry makes it throw.
        return new AnimationDefinition(this.name, this.targetElementId, List.copyOf(tracks), this.trigger, this.endType, this.speed, this.intervalSeconds, this.valueText, this.valueThreshold);
    }

    /**
     * The remaining with-methods pass the existing tracks list on as it is, since it is already
     * unmodifiable.
     */
    public AnimationDefinition withName(String name) {
        return new AnimationDefinition(name, this.targetElementId, this.tracks, this.trigger, this.endType, this.speed, this.intervalSeconds, this.valueText, this.valueThreshold);
    }

    public AnimationDefinition withTargetElementId(String targetElementId) {
        return new AnimationDefinition(this.name, targetElementId, this.tracks, this.trigger, this.endType, this.speed, this.intervalSeconds, this.valueText, this.valueThreshold);
    }

    public AnimationDefinition withTrigger(AnimationTrigger trigger) {
        return new AnimationDefinition(this.name, this.targetElementId, this.tracks, trigger, this.endType, this.speed, this.intervalSeconds, this.valueText, this.valueThreshold);
    }

    public AnimationDefinition withEndType(AnimationEndType endType) {
        return new AnimationDefinition(this.name, this.targetElementId, this.tracks, this.trigger, endType, this.speed, this.intervalSeconds, this.valueText, this.valueThreshold);
    }

    public AnimationDefinition withSpeed(float speed) {
        return new AnimationDefinition(this.name, this.targetElementId, this.tracks, this.trigger, this.endType, speed, this.intervalSeconds, this.valueText, this.valueThreshold);
    }

    public AnimationDefinition withIntervalSeconds(float intervalSeconds) {
        return new AnimationDefinition(this.name, this.targetElementId, this.tracks, this.trigger, this.endType, this.speed, intervalSeconds, this.valueText, this.valueThreshold);
    }

    public AnimationDefinition withValueText(String valueText) {
        return new AnimationDefinition(this.name, this.targetElementId, this.tracks, this.trigger, this.endType, this.speed, this.intervalSeconds, valueText, this.valueThreshold);
    }

    public AnimationDefinition withValueThreshold(float valueThreshold) {
        return new AnimationDefinition(this.name, this.targetElementId, this.tracks, this.trigger, this.endType, this.speed, this.intervalSeconds, this.valueText, valueThreshold);
    }

    public Optional<Keyframe> keyframeAt(AnimationChannel channel, int tick) {
        // Empty when the channel has no track or that track has no key at exactly this tick.
        return this.track(channel).keyframeAt(tick);
    }
}
