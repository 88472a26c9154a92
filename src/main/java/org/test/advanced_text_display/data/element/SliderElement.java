/*
 * Describes one slider control as an immutable record. The codec reads and writes it as a map of
 * named keys, blank builds a default instance, and each with- method returns a copy with one
 * component replaced. The remaining methods hold the slider arithmetic. effectiveSections fixes
 * the stop count and snapFraction rounds a drag position in [0,1] to the nearest stop. valueAt
 * maps a fraction onto min..max, and fractionOf maps a value back, so snapFraction's output can go
 * straight into valueAt.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_2960;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

/**
 * Component order is the constructor order that CODEC's apply and every with- method pass
 * positionally. sections, min and max are stored as given, with no check that sections is at least
 * 2 or that min is below max.
 */
public record SliderElement(
        String          id,
        RelativeRect    bounds,
        Optional<ColorRGBA> borderColor,
        Optional<String> textureHash,
        int             sections,
        float           min,
        float           max,
        TextfieldValueType valueType,
        class_2960      targetStorage,
        String          targetPath,
        String          scoreboardObjective,
        String          submitCommand,
        String          valueText,
        int             zIndex,
        boolean         locked,
        float           rotation
) implements GuiElement {

    /**
     * Only id, bounds and target_storage are required. Every other key falls back to the default
     * shown beside it, and those defaults are the same values blank uses. Entries must follow
     * component order because apply hands them to the constructor by position, and these sixteen
     * are as many as one group call accepts.
     */
    public static final MapCodec<SliderElement> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(SliderElement::id),
            RelativeRect.CODEC.fieldOf("bounds").forGetter(SliderElement::bounds),
            ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(SliderElement::borderColor),
            Codec.STRING.optionalFieldOf("texture_hash").forGetter(SliderElement::textureHash),
            Codec.INT.optionalFieldOf("sections", 10).forGetter(SliderElement::sections),
            Codec.FLOAT.optionalFieldOf("min", 0.0f).forGetter(SliderElement::min),
            Codec.FLOAT.optionalFieldOf("max", 100.0f).forGetter(SliderElement::max),
            TextfieldValueType.CODEC.optionalFieldOf("value_type", TextfieldValueType.INT)
                    .forGetter(SliderElement::valueType),
            class_2960.field_25139.fieldOf("target_storage").forGetter(SliderElement::targetStorage),
            Codec.STRING.optionalFieldOf("target_path", "value").forGetter(SliderElement::targetPath),
            Codec.STRING.optionalFieldOf("scoreboard_objective", "").forGetter(SliderElement::scoreboardObjective),
            Codec.STRING.optionalFieldOf("submit_command", "").forGetter(SliderElement::submitCommand),
            Codec.STRING.optionalFieldOf("value_text", "").forGetter(SliderElement::valueText),
            Codec.INT.optionalFieldOf("z_index", 0).forGetter(SliderElement::zIndex),
            Codec.BOOL.optionalFieldOf("locked", false).forGetter(SliderElement::locked),
            Codec.FLOAT.optionalFieldOf("rotation", 0.0f).forGetter(SliderElement::rotation)
    ).apply(inst, SliderElement::new));

    public static SliderElement blank(String id, RelativeRect bounds) {
        // target_storage has no codec default, so it is built here from the two strings shown.
        // Every other argument equals a codec default, so a blank slider differs from one decoded
        // from only id, bounds and target_storage in nothing but that storage value.
        return new SliderElement(id, bounds, Optional.empty(), Optional.empty(), 10,
                0.0f, 100.0f, TextfieldValueType.INT,
                class_2960.method_60655("advanced_text_display", "unset"), "value",
                "", "", "", 0, false, 0.0f);
    }

    /** Sections clamped to a sane minimum (2 = just the two ends). */
    public int effectiveSections() {
        // A sections value of 1, 0 or any negative number becomes 2. This keeps snapFraction's gap
        // count at 1 or more, so it never divides by zero.
        return Math.max(2, this.sections);
    }

    /** Snap a drag fraction [0,1] onto the nearest section stop. */
    public float snapFraction(float raw) {
        // The gap count is one less than the number of positions: 10 sections give 9 gaps and
        // positions 0/9 through 9/9.
        int stops = effectiveSections() - 1;
        // Drags past either end are pinned to 0 or 1 first. A NaN input passes through both calls
        // unchanged and later rounds to 0.
        float clamped = Math.max(0f, Math.min(1f, raw));
        // Math.round rounds halves upward. With 10 sections, raw 0.5 gives 4.5, which rounds to 5,
        // and 5/9≈0.556. Raw 0.3 gives 2.7, which rounds to 3, and 3/9≈0.333. The float cast stops
        // integer division from truncating the result to 0 or 1.
        return Math.round(clamped * stops) / (float) stops;
    }

    /** Convert a [0,1] fraction into the display value via min/max. */
    public float valueAt(float fraction) {
        // The mapping is linear and unclamped, so fractions outside [0,1] give values outside the
        // range. With min 0 and max 100, fraction 5/9 gives about 55.56. If max is below min the
        // mapping runs backwards: min 100, max 0 and fraction 0.25 give 75.
        return this.min + fraction * (this.max - this.min);
    }

    /** Convert a display value back to a [0,1] fraction. */
    public float fractionOf(float value) {
        float range = this.max - this.min;
        // Equal min and max return 0 instead of dividing by zero. Otherwise the result is clamped:
        // with min 0 and max 100, value 25 gives 0.25 and value 150 gives 1. A negative range also
        // works: with min 100 and max 0, value 25 gives (25-100)/-100=0.75, which inverts valueAt.
        return range == 0f ? 0f : Math.max(0f, Math.min(1f, (value - this.min) / range));
    }

    /**
     * Returns a fixed key; the sibling records return "sprite" and "text", so each element type
     * has its own.
     */
    @Override public String typeKey() { return "slider"; }

    /**
     * Each with- method rebuilds the record from all sixteen components and swaps only one. A new
     * component must be added to every one of these calls, in its matching slot.
     */
    @Override public SliderElement withBounds(RelativeRect b) {
        return new SliderElement(this.id, b, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    @Override public SliderElement withZIndex(int z) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, z, this.locked, this.rotation);
    }

    @Override public SliderElement withId(String newId) {
        return new SliderElement(newId, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    @Override public SliderElement withLocked(boolean newLocked) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, newLocked, this.rotation);
    }

    @Override public SliderElement withRotation(float degrees) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, degrees);
    }

    public SliderElement withBorderColor(Optional<ColorRGBA> c) {
        return new SliderElement(this.id, this.bounds, c, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withTextureHash(Optional<String> hash) {
        return new SliderElement(this.id, this.bounds, this.borderColor, hash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    /**
     * The count is stored raw, and effectiveSections still applies the minimum of 2 whenever it is
     * read.
     */
    public SliderElement withSections(int s) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                s, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    /**
     * min may be set above max; valueAt and fractionOf then map in reverse instead of failing.
     */
    public SliderElement withMin(float m) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, m, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withMax(float m) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, m, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withValueType(TextfieldValueType t) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, t,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withTargetStorage(class_2960 s) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                s, this.targetPath, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withTargetPath(String p) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, p, this.scoreboardObjective,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withScoreboardObjective(String o) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, o,
                this.submitCommand, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withSubmitCommand(String s) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                s, this.valueText, this.zIndex, this.locked, this.rotation);
    }

    public SliderElement withValueText(String v) {
        return new SliderElement(this.id, this.bounds, this.borderColor, this.textureHash,
                this.sections, this.min, this.max, this.valueType,
                this.targetStorage, this.targetPath, this.scoreboardObjective,
                this.submitCommand, v, this.zIndex, this.locked, this.rotation);
    }
}
