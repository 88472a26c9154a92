/*
 * Describes one sprite element as an immutable record. Its image comes either from a sprite hash
 * with a frame count and frame sequence, or from a minecraftItemId with glint. The codec maps it
 * to named keys, blank starts with neither source set, and each with- method returns a copy with
 * some components replaced. withTexture and withMinecraftItem are the only methods that switch
 * source, and each clears the other's identifying field, though the record and codec themselves
 * accept both set together.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

public record SpriteElement(
        String                 id,
        RelativeRect           bounds,
        Optional<ColorRGBA>    borderColor,
        Optional<String>       spriteHash,
        int                    frameCount,
        List<FrameStep>        sequence,
        Optional<String>       minecraftItemId,
        boolean                glint,
        int                    zIndex,
        boolean                locked,
        Optional<String>       itemNbt,
        Optional<String>       tooltip,
        float                  rotation
) implements GuiElement {

    /**
     * Only id and bounds are required. frame_count defaults to 1 and sequence to an empty list,
     * the same values blank uses. The thirteen entries must stay in component order because apply
     * passes them to the constructor by position.
     */
    public static final MapCodec<SpriteElement> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(SpriteElement::id),
            RelativeRect.CODEC.fieldOf("bounds").forGetter(SpriteElement::bounds),
            ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(SpriteElement::borderColor),
            Codec.STRING.optionalFieldOf("sprite_hash").forGetter(SpriteElement::spriteHash),
            Codec.INT.optionalFieldOf("frame_count", 1).forGetter(SpriteElement::frameCount),
            FrameStep.CODEC.listOf().optionalFieldOf("sequence", List.of()).forGetter(SpriteElement::sequence),
            Codec.STRING.optionalFieldOf("minecraft_item_id").forGetter(SpriteElement::minecraftItemId),
            Codec.BOOL.optionalFieldOf("glint", false).forGetter(SpriteElement::glint),
            Codec.INT.optionalFieldOf("z_index", 0).forGetter(SpriteElement::zIndex),
            Codec.BOOL.optionalFieldOf("locked", false).forGetter(SpriteElement::locked),
            Codec.STRING.optionalFieldOf("item_nbt").forGetter(SpriteElement::itemNbt),
            Codec.STRING.optionalFieldOf("tooltip").forGetter(SpriteElement::tooltip),
            Codec.FLOAT.optionalFieldOf("rotation", 0.0f).forGetter(SpriteElement::rotation)
    ).apply(inst, SpriteElement::new));

    public static SpriteElement blank(String id, RelativeRect bounds) {
        // Starts with no image source: no hash, no item id, one frame and an empty sequence,
        // matching every codec default.
        return new SpriteElement(id, bounds, Optional.empty(),
                Optional.empty(), 1, List.of(),
                Optional.empty(), false, 0, false,
                Optional.empty(), Optional.empty(), 0.0f);
    }

    @Override public String typeKey() { return "sprite"; }

    /**
     * Like each with- method here, it passes all thirteen components through unchanged except the
     * replaced one, so a new component must be threaded into every call.
     */
    @Override public SpriteElement withBounds(RelativeRect b) {
        return new SpriteElement(this.id, b, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    @Override public SpriteElement withZIndex(int z) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, z, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    @Override public SpriteElement withId(String newId) {
        return new SpriteElement(newId, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    @Override public SpriteElement withLocked(boolean newLocked) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, newLocked, this.itemNbt, this.tooltip, this.rotation);
    }

    /**
     * Setting a texture drops the item id, but glint, item NBT and tooltip keep their values.
     * frameCount and sequence are stored as given, with no check against each other.
     */
    public SpriteElement withTexture(Optional<String> hash, int frameCount, List<FrameStep> sequence) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                hash, frameCount, sequence,
                Optional.empty(), this.glint, this.zIndex, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    /**
     * The parameter id is the item id and shadows the record's id component, so the element id has
     * to be read as this.id, as the body does. Switching to an item resets the texture side to no
     * hash, one frame and an empty sequence, while zIndex, locked, itemNbt, tooltip and rotation
     * carry over. Passing Optional.empty() leaves the element with no source at all.
     */
    public SpriteElement withMinecraftItem(Optional<String> id, boolean glint) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                Optional.empty(), 1, List.of(),
                id, glint, this.zIndex, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    public SpriteElement withBorderColor(Optional<ColorRGBA> c) {
        return new SpriteElement(this.id, this.bounds, c,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    /**
     * Changes glint without touching minecraftItemId or spriteHash, so a textured sprite can also
     * carry glint=true.
     */
    public SpriteElement withGlint(boolean g) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, g, this.zIndex, this.locked, this.itemNbt, this.tooltip, this.rotation);
    }

    public SpriteElement withItemNbt(Optional<String> nbt) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, this.locked, nbt, this.tooltip, this.rotation);
    }

    public SpriteElement withTooltip(Optional<String> tip) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, this.locked, this.itemNbt, tip, this.rotation);
    }

    @Override public SpriteElement withRotation(float degrees) {
        return new SpriteElement(this.id, this.bounds, this.borderColor,
                this.spriteHash, this.frameCount, this.sequence,
                this.minecraftItemId, this.glint, this.zIndex, this.locked,
                this.itemNbt, this.tooltip, degrees);
    }
}
