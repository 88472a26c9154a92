/*
 * Describes a progress bar as an immutable record, decoded and encoded by a map codec that
 * ElementCodecs selects for the "progress_bar" type key. The value is kept as text, not a number,
 * and min and max are floats stored as given, so turning the text into a fill fraction is left to
 * whatever reads the record. Every edit returns a new record through a with-method that changes
 * exactly one component.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

/**
 * A progress bar: an empty-state sprite and a fill sprite, with the fill driven by
 * {@link #valueText()} within the range {@link #min()}/{@link #max()} in the given {@link #direction()}.
 */
public record ProgressBarElement(
        String id,
        RelativeRect bounds,
        Optional<ColorRGBA> borderColor,
        Optional<String> emptySpriteHash,
        Optional<String> fillSpriteHash,
        String valueText,
        float min,
        float max,
        ProgressDirection direction,
        int zIndex,
        boolean locked,
        float rotation) implements GuiElement {

    /**
     * Only id and bounds must be present; a missing value_text decodes as "0", min as 0, max as
     * 100 and direction as RIGHT. Unlike the model enums, an unknown direction string makes
     * ProgressDirection's codec return an error, so the whole element fails to decode. Constructor
     * order must match this group because values are passed by position; min and max are both
     * floats and would still compile if swapped.
     */
    public static final MapCodec<ProgressBarElement> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.fieldOf("id").forGetter(ProgressBarElement::id),
                    RelativeRect.CODEC.fieldOf("bounds").forGetter(ProgressBarElement::bounds),
                    ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(ProgressBarElement::borderColor),
                    Codec.STRING.optionalFieldOf("empty_sprite_hash").forGetter(ProgressBarElement::emptySpriteHash),
                    Codec.STRING.optionalFieldOf("fill_sprite_hash").forGetter(ProgressBarElement::fillSpriteHash),
                    Codec.STRING.optionalFieldOf("value_text", "0").forGetter(ProgressBarElement::valueText),
                    Codec.FLOAT.optionalFieldOf("min", 0f).forGetter(ProgressBarElement::min),
                    Codec.FLOAT.optionalFieldOf("max", 100f).forGetter(ProgressBarElement::max),
                    ProgressDirection.CODEC.optionalFieldOf("direction", ProgressDirection.RIGHT).forGetter(ProgressBarElement::direction),
                    Codec.INT.optionalFieldOf("z_index", 0).forGetter(ProgressBarElement::zIndex),
                    Codec.BOOL.optionalFieldOf("locked", false).forGetter(ProgressBarElement::locked),
                    Codec.FLOAT.optionalFieldOf("rotation", 0.0f).forGetter(ProgressBarElement::rotation)
            ).apply(instance, ProgressBarElement::new));

    /** A fresh progress bar with no sprites and a 0–100 range. */
    public static ProgressBarElement blank(String id, RelativeRect bounds) {
        // Matches every codec default, so encoding this blank bar writes only id and bounds
        // besides the type key.
        return new ProgressBarElement(id, bounds,
                Optional.empty(), Optional.empty(), Optional.empty(),
                "0", 0f, 100f, ProgressDirection.RIGHT, 0, false, 0.0f);
    }

    @Override
    public String typeKey() {
        // Must match the "progress_bar" case in ElementCodecs.
        return "progress_bar";
    }

    /**
     * Overrides return ProgressBarElement, so callers keep access to the bar-specific with-methods
     * without a cast.
     */
    @Override
    public ProgressBarElement withBounds(RelativeRect newBounds) {
        return new ProgressBarElement(id, newBounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, zIndex, locked, rotation);
    }

    @Override
    public ProgressBarElement withZIndex(int newZIndex) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, newZIndex, locked, rotation);
    }

    @Override
    public ProgressBarElement withId(String newId) {
        return new ProgressBarElement(newId, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, zIndex, locked, rotation);
    }

    /**
     * The lock flag is only stored; no with-method here checks it.
     */
    @Override
    public ProgressBarElement withLocked(boolean newLocked) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, zIndex, newLocked, rotation);
    }

    @Override
    public ProgressBarElement withRotation(float newRotation) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, zIndex, locked, newRotation);
    }

    public ProgressBarElement withBorderColor(Optional<ColorRGBA> newBorderColor) {
        return new ProgressBarElement(id, bounds, newBorderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, zIndex, locked, rotation);
    }

    /**
     * Passing Optional.empty() removes the empty-state sprite; withFillSpriteHash clears the fill
     * sprite the same way.
     */
    public ProgressBarElement withEmptySpriteHash(Optional<String> newEmptySpriteHash) {
        return new ProgressBarElement(id, bounds, borderColor, newEmptySpriteHash, fillSpriteHash,
                valueText, min, max, direction, zIndex, locked, rotation);
    }

    public ProgressBarElement withFillSpriteHash(Optional<String> newFillSpriteHash) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, newFillSpriteHash,
                valueText, min, max, direction, zIndex, locked, rotation);
    }

    /**
     * The text is stored unparsed, so a non-numeric string is kept as is.
     */
    public ProgressBarElement withValueText(String newValueText) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                newValueText, min, max, direction, zIndex, locked, rotation);
    }

    /**
     * Each bound is replaced alone and not compared with the other, so moving a range from 0 to
     * 100 over to 50 to 200 takes two calls, withMin(50) and then withMax(200).
     */
    public ProgressBarElement withMin(float newMin) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, newMin, max, direction, zIndex, locked, rotation);
    }

    public ProgressBarElement withMax(float newMax) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, newMax, direction, zIndex, locked, rotation);
    }

    /**
     * Accepts any of the four directions; ProgressDirection.next() steps RIGHT, LEFT, UP, DOWN and
     * back.
     */
    public ProgressBarElement withDirection(ProgressDirection newDirection) {
        return new ProgressBarElement(id, bounds, borderColor, emptySpriteHash, fillSpriteHash,
                valueText, min, max, newDirection, zIndex, locked, rotation);
    }
}
