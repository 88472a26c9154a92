/*
 * Holds one clickable button of a GUI layout as an immutable record, with a codec that reads and
 * writes it as a map of named fields. Required fields are id, bounds, display name and bound
 * command; every other field is optional or falls back to a default. Each change goes through a
 * with-method that builds a new record with one component replaced and the rest copied, so an
 * existing instance is never altered. ElementCodecs picks this codec when an element's type key is
 * "button".
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

/**
 * The optional components hold Optional.empty() rather than null when a value is absent; both the
 * codec and blank produce that form.
 */
public record ButtonElement(
        String id, RelativeRect bounds, Optional<String> textureHash,
        Optional<ColorRGBA> tintColor, Optional<ColorRGBA> borderColor,
        String displayName, String boundCommand, Optional<String> url,
        float scale, int zIndex, Optional<String> macroStorage,
        Optional<String> macroPath, boolean locked, float rotation) implements GuiElement {

    /**
     * Values reach the constructor by position, so the order of this group must match the record's
     * component order; swapping the scale and rotation entries, both floats, would still compile
     * and quietly cross the two values. Fields given with a default, such as scale at 1.0 or
     * z_index at 0, take that value when the key is absent and are left out on encoding when equal
     * to it. RecordCodecBuilder's group takes at most sixteen fields, and this one already uses
     * fourteen.
     */
    public static final MapCodec<ButtonElement> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.fieldOf("id").forGetter(ButtonElement::id),
                    RelativeRect.CODEC.fieldOf("bounds").forGetter(ButtonElement::bounds),
                    Codec.STRING.optionalFieldOf("texture_hash").forGetter(ButtonElement::textureHash),
                    ColorRGBA.CODEC.optionalFieldOf("tint_color").forGetter(ButtonElement::tintColor),
                    ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(ButtonElement::borderColor),
                    Codec.STRING.fieldOf("display_name").forGetter(ButtonElement::displayName),
                    Codec.STRING.fieldOf("bound_command").forGetter(ButtonElement::boundCommand),
                    Codec.STRING.optionalFieldOf("url").forGetter(ButtonElement::url),
                    Codec.FLOAT.optionalFieldOf("scale", 1.0f).forGetter(ButtonElement::scale),
                    Codec.INT.optionalFieldOf("z_index", 0).forGetter(ButtonElement::zIndex),
                    Codec.STRING.optionalFieldOf("macro_storage").forGetter(ButtonElement::macroStorage),
                    Codec.STRING.optionalFieldOf("macro_path").forGetter(ButtonElement::macroPath),
                    Codec.BOOL.optionalFieldOf("locked", false).forGetter(ButtonElement::locked),
                    Codec.FLOAT.optionalFieldOf("rotation", 0.0f).forGetter(ButtonElement::rotation)
            ).apply(instance, ButtonElement::new));

    /** A fresh button with no texture and a generic label. */
    public static ButtonElement blank(String id, RelativeRect bounds) {
        // The label is the word Button with its double-quote characters kept inside the string;
        // the command is empty, scale is 1 and every optional is empty.
        return new ButtonElement(id, bounds,
                Optional.empty(), Optional.empty(), Optional.empty(),
                "\"Button\"", "", Optional.empty(),
                1.0f, 0, Optional.empty(), Optional.empty(), false, 0.0f);
    }

    /**
     * Must stay equal to the "button" case in ElementCodecs, which uses this key both to write the
     * type field and to pick the codec.
     */
    @Override
    public String typeKey() {
        return "button";
    }

    /**
     * Each GuiElement override returns ButtonElement rather than GuiElement, so a caller holding a
     * button keeps its type without a cast.
     */
    @Override
    public ButtonElement withBounds(RelativeRect newBounds) {
        return new ButtonElement(id, newBounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    @Override
    public ButtonElement withZIndex(int newZIndex) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, newZIndex, macroStorage, macroPath,
                locked, rotation);
    }

    @Override
    public ButtonElement withId(String newId) {
        return new ButtonElement(newId, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    /**
     * Only the flag is stored; nothing in this record checks locked, so a locked button can still
     * be changed through any with-method.
     */
    @Override
    public ButtonElement withLocked(boolean newLocked) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                newLocked, rotation);
    }

    @Override
    public ButtonElement withRotation(float newRotation) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, newRotation);
    }

    /**
     * The button-only with-methods from here on are not part of GuiElement, so a caller needs a
     * ButtonElement to reach them.
     */
    public ButtonElement withDisplayName(String newDisplayName) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                newDisplayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    public ButtonElement withBoundCommand(String newBoundCommand) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, newBoundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    /**
     * Passing Optional.empty() clears the texture; the other Optional-typed with-methods below
     * clear their field the same way.
     */
    public ButtonElement withTextureHash(Optional<String> newTextureHash) {
        return new ButtonElement(id, bounds, newTextureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    public ButtonElement withTintColor(Optional<ColorRGBA> newTintColor) {
        return new ButtonElement(id, bounds, textureHash, newTintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    public ButtonElement withBorderColor(Optional<ColorRGBA> newBorderColor) {
        return new ButtonElement(id, bounds, textureHash, tintColor, newBorderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    public ButtonElement withUrl(Optional<String> newUrl) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, newUrl, scale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    /**
     * Scale is stored as given with no range check, so zero or a negative value passes through
     * unchanged.
     */
    public ButtonElement withScale(float newScale) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, newScale, zIndex, macroStorage, macroPath,
                locked, rotation);
    }

    /**
     * Macro storage and path are set separately, so changing one leaves the other as it was.
     */
    public ButtonElement withMacroStorage(Optional<String> newMacroStorage) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, newMacroStorage, macroPath,
                locked, rotation);
    }

    public ButtonElement withMacroPath(Optional<String> newMacroPath) {
        return new ButtonElement(id, bounds, textureHash, tintColor, borderColor,
                displayName, boundCommand, url, scale, zIndex, macroStorage, newMacroPath,
                locked, rotation);
    }
}
