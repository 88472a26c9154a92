/*
 * Describes a model element as an immutable record and reads or writes it through a map codec
 * selected by the "model" type key. Only id and bounds are required when decoding; missing fields
 * fall back to defaults such as the item source, live display mode and zoom 1. Every change goes
 * through a with-method that copies all other components into a new record; withSource is the one
 * that also touches a second field, clearing sourceId.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

/**
 * A GUI element that shows an item, entity or player model inside its bounds. The {@code source_id}
 * string is interpreted according to the {@link ModelSource}.
 */
public record ModelElement(
        String id,
        RelativeRect bounds,
        Optional<ColorRGBA> borderColor,
        ModelSource source,
        String sourceId,
        ModelDisplayMode displayMode,
        Optional<String> itemNbt,
        float pitch,
        float yaw,
        float roll,
        float zoom,
        int zIndex,
        boolean locked,
        float rotation) implements GuiElement {

    /**
     * Arguments reach the constructor by position, so the order here must match the record
     * components; the pitch, yaw, roll and zoom floats could be reordered by mistake and still
     * compile. A missing source_id decodes as an empty string, not as absent. Unknown source or
     * display_mode names decode to ITEM and LIVE through their enum codecs rather than failing.
     */
    public static final MapCodec<ModelElement> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.fieldOf("id").forGetter(ModelElement::id),
                    RelativeRect.CODEC.fieldOf("bounds").forGetter(ModelElement::bounds),
                    ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(ModelElement::borderColor),
                    ModelSource.CODEC.optionalFieldOf("source", ModelSource.ITEM).forGetter(ModelElement::source),
                    Codec.STRING.optionalFieldOf("source_id", "").forGetter(ModelElement::sourceId),
                    ModelDisplayMode.CODEC.optionalFieldOf("display_mode", ModelDisplayMode.LIVE).forGetter(ModelElement::displayMode),
                    Codec.STRING.optionalFieldOf("item_nbt").forGetter(ModelElement::itemNbt),
                    Codec.FLOAT.optionalFieldOf("pitch", 0.0f).forGetter(ModelElement::pitch),
                    Codec.FLOAT.optionalFieldOf("yaw", 0.0f).forGetter(ModelElement::yaw),
                    Codec.FLOAT.optionalFieldOf("roll", 0.0f).forGetter(ModelElement::roll),
                    Codec.FLOAT.optionalFieldOf("zoom", 1.0f).forGetter(ModelElement::zoom),
                    Codec.INT.optionalFieldOf("z_index", 0).forGetter(ModelElement::zIndex),
                    Codec.BOOL.optionalFieldOf("locked", false).forGetter(ModelElement::locked),
                    Codec.FLOAT.optionalFieldOf("rotation", 0.0f).forGetter(ModelElement::rotation)
            ).apply(instance, ModelElement::new));

    /** A fresh model element showing a diamond item. */
    public static ModelElement blank(String id, RelativeRect bounds) {
        // Starts with an item source whose id is minecraft:diamond, zero pitch, yaw and roll, zoom
        // 1 and no item NBT.
        return new ModelElement(id, bounds, Optional.empty(),
                ModelSource.ITEM, "minecraft:diamond", ModelDisplayMode.LIVE, Optional.empty(),
                0f, 0f, 0f, 1f, 0, false, 0.0f);
    }

    @Override
    public String typeKey() {
        // Must match the "model" case in ElementCodecs.
        return "model";
    }

    @Override
    public ModelElement withBounds(RelativeRect newBounds) {
        return new ModelElement(id, newBounds, borderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    @Override
    public ModelElement withZIndex(int newZIndex) {
        return new ModelElement(id, bounds, borderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, newZIndex, locked, rotation);
    }

    @Override
    public ModelElement withId(String newId) {
        return new ModelElement(newId, bounds, borderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    @Override
    public ModelElement withLocked(boolean newLocked) {
        return new ModelElement(id, bounds, borderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, newLocked, rotation);
    }

    @Override
    public ModelElement withRotation(float newRotation) {
        // This rotation is separate from pitch, yaw and roll and is shared with every GuiElement.
        return new ModelElement(id, bounds, borderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, newRotation);
    }

    public ModelElement withBorderColor(Optional<ColorRGBA> newBorderColor) {
        return new ModelElement(id, bounds, newBorderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    public ModelElement withSource(ModelSource newSource) {
        // Resets sourceId to an empty string, since the id is read relative to the source;
        // switching ITEM to PLAYER while holding "minecraft:diamond" yields sourceId "". A caller
        // wanting a preset id calls withSourceId afterwards.
        return new ModelElement(id, bounds, borderColor, newSource, "", displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    public ModelElement withSourceId(String newSourceId) {
        return new ModelElement(id, bounds, borderColor, source, newSourceId, displayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    /**
     * The NBT is kept as a string; nothing here parses or checks it, and it survives a change of
     * source.
     */
    public ModelElement withItemNbt(Optional<String> newItemNbt) {
        return new ModelElement(id, bounds, borderColor, source, sourceId, displayMode, newItemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    /**
     * Sets pitch, yaw and roll together; the separate rotation component is left unchanged.
     */
    public ModelElement withOrientation(float newPitch, float newYaw, float newRoll) {
        return new ModelElement(id, bounds, borderColor, source, sourceId, displayMode, itemNbt,
                newPitch, newYaw, newRoll, zoom, zIndex, locked, rotation);
    }

    public ModelElement withDisplayMode(ModelDisplayMode newDisplayMode) {
        return new ModelElement(id, bounds, borderColor, source, sourceId, newDisplayMode, itemNbt,
                pitch, yaw, roll, zoom, zIndex, locked, rotation);
    }

    /**
     * Zoom is stored as given, with no lower or upper bound applied here.
     */
    public ModelElement withZoom(float newZoom) {
        return new ModelElement(id, bounds, borderColor, source, sourceId, displayMode, itemNbt,
                pitch, yaw, roll, newZoom, zIndex, locked, rotation);
    }
}
