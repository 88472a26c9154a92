/*
 * Describes one text element as an immutable record: raw text with a bound command, font scale,
 * alignment, wrap width, optional macro storage and path, and the layout fields shared with the
 * other element records. The codec maps it to named keys, and blank gives a starting instance.
 * Each with- method returns a copy with one component replaced, so edits happen by swapping whole
 * records rather than changing one.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

/**
 * Unlike the slider's class_2960 target storage, macroStorage is a plain optional string, so
 * decoding enforces no format on it.
 */
public record TextElement(
        String        id,
        RelativeRect  bounds,
        Optional<ColorRGBA> borderColor,
        String        rawText,
        String        boundCommand,
        float         fontScale,
        TextAlign     align,
        int           wrapWidth,
        int           zIndex,
        Optional<String> macroStorage,
        Optional<String> macroPath,
        boolean       locked,
        float         rotation
) implements GuiElement {

    /**
     * raw_text is required alongside id and bounds, so input without it fails to decode instead of
     * falling back to blank's text. The other keys default to the values blank uses, such as
     * font_scale 1.0, align LEFT and wrap_width 0. Entries pass to the constructor by position and
     * must keep component order.
     */
    public static final MapCodec<TextElement> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(TextElement::id),
            RelativeRect.CODEC.fieldOf("bounds").forGetter(TextElement::bounds),
            ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(TextElement::borderColor),
            Codec.STRING.fieldOf("raw_text").forGetter(TextElement::rawText),
            Codec.STRING.optionalFieldOf("bound_command", "").forGetter(TextElement::boundCommand),
            Codec.FLOAT.optionalFieldOf("font_scale", 1.0f).forGetter(TextElement::fontScale),
            TextAlign.CODEC.optionalFieldOf("align", TextAlign.LEFT).forGetter(TextElement::align),
            Codec.INT.optionalFieldOf("wrap_width", 0).forGetter(TextElement::wrapWidth),
            Codec.INT.optionalFieldOf("z_index", 0).forGetter(TextElement::zIndex),
            Codec.STRING.optionalFieldOf("macro_storage").forGetter(TextElement::macroStorage),
            Codec.STRING.optionalFieldOf("macro_path").forGetter(TextElement::macroPath),
            Codec.BOOL.optionalFieldOf("locked", false).forGetter(TextElement::locked),
            Codec.FLOAT.optionalFieldOf("rotation", 0.0f).forGetter(TextElement::rotation)
    ).apply(inst, TextElement::new));

    public static TextElement blank(String id, RelativeRect bounds) {
        // The starting text keeps its surrounding double quotes inside the string, so rawText
        // holds six characters, not four.
        return new TextElement(id, bounds, Optional.empty(), "\"Text\"", "", 1.0f,
                TextAlign.LEFT, 0, 0,
                Optional.empty(), Optional.empty(), false, 0.0f);
    }

    @Override public String typeKey() { return "text"; }

    /**
     * Passes all thirteen components except the replaced one; any new component must go into every
     * with- method in the same slot.
     */
    @Override public TextElement withBounds(RelativeRect b) {
        return new TextElement(this.id, b, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    @Override public TextElement withZIndex(int z) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                z, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    @Override public TextElement withId(String newId) {
        return new TextElement(newId, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    public TextElement withRawText(String t) {
        return new TextElement(this.id, this.bounds, this.borderColor, t,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    public TextElement withBoundCommand(String cmd) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                cmd, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    /**
     * The scale is stored unchecked, so zero or negative values are kept as given.
     */
    public TextElement withFontScale(float scale) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, scale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    public TextElement withBorderColor(Optional<ColorRGBA> c) {
        return new TextElement(this.id, this.bounds, c, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    public TextElement withAlign(TextAlign a) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, a, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    /**
     * Stores pixels unchecked, including 0, the default from both blank and the codec.
     */
    public TextElement withWrapWidth(int pixels) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, pixels,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, this.rotation);
    }

    /**
     * Storage and path are set by separate calls, so a copy can end up with one present and the
     * other empty.
     */
    public TextElement withMacroStorage(Optional<String> storage) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, storage, this.macroPath, this.locked, this.rotation);
    }

    public TextElement withMacroPath(Optional<String> path) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, path, this.locked, this.rotation);
    }

    @Override public TextElement withLocked(boolean newLocked) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, newLocked, this.rotation);
    }

    /**
     * rotation is the last constructor argument, so degrees goes in the final slot.
     */
    @Override public TextElement withRotation(float degrees) {
        return new TextElement(this.id, this.bounds, this.borderColor, this.rawText,
                this.boundCommand, this.fontScale, this.align, this.wrapWidth,
                this.zIndex, this.macroStorage, this.macroPath, this.locked, degrees);
    }
}
