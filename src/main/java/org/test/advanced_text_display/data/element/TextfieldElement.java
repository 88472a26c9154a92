/*
 * An immutable description of one text-input element in a layout: its id, relative bounds,
 * optional border colour and texture hash, a class_2960 storage plus a path string, a value type,
 * placeholder and submit texts, z-order, lock flag and rotation. CODEC reads and writes it as a
 * map with snake_case keys and fills in defaults for the optional ones. Every change goes through
 * a with* method, which returns a new record with one component swapped. The GuiElement overrides
 * expose the operations shared with other element kinds; the rest are specific to text fields.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_2960;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

public record TextfieldElement(
    String id,
    RelativeRect bounds,
    Optional<ColorRGBA> borderColor,
    Optional<String> textureHash,
    class_2960 targetStorage,
    String targetPath,
    TextfieldValueType valueType,
    String placeholder,
    String submitLabel,
    String submitCommand,
    int zIndex,
    boolean locked,
    float rotation
) implements GuiElement {

    /**
     * Only id, bounds, target_storage and target_path are required. For example, JSON with just
     * those four keys decodes to value_type STRING, placeholder "", submit_label "OK",
     * submit_command "", z_index 0, locked false and rotation 0, with empty border_color and
     * texture_hash. The group order must match the record's component order, because apply hands
     * the decoded values to the canonical constructor by position.
     */
    public static final MapCodec<TextfieldElement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.STRING.fieldOf("id").forGetter(TextfieldElement::id),
        RelativeRect.CODEC.fieldOf("bounds").forGetter(TextfieldElement::bounds),
        ColorRGBA.CODEC.optionalFieldOf("border_color").forGetter(TextfieldElement::borderColor),
        Codec.STRING.optionalFieldOf("texture_hash").forGetter(TextfieldElement::textureHash),
        class_2960.field_25139.fieldOf("target_storage").forGetter(TextfieldElement::targetStorage),
        Codec.STRING.fieldOf("target_path").forGetter(TextfieldElement::targetPath),
        TextfieldValueType.CODEC.optionalFieldOf("value_type", TextfieldValueType.STRING).forGetter(TextfieldElement::valueType),
        Codec.STRING.optionalFieldOf("placeholder", "").forGetter(TextfieldElement::placeholder),
        Codec.STRING.optionalFieldOf("submit_label", "OK").forGetter(TextfieldElement::submitLabel),
        Codec.STRING.optionalFieldOf("submit_command", "").forGetter(TextfieldElement::submitCommand),
        Codec.INT.optionalFieldOf("z_index", 0).forGetter(TextfieldElement::zIndex),
        Codec.BOOL.optionalFieldOf("locked", false).forGetter(TextfieldElement::locked),
        Codec.FLOAT.optionalFieldOf("rotation", 0f).forGetter(TextfieldElement::rotation)
    ).apply(instance, TextfieldElement::new));

    /**
     * Uses the same defaults CODEC applies to absent optional keys. The only difference from a
     * decoded minimal element is the fixed storage built by method_60655("advanced_text_display",
     * "unset") and the path "value".
     */
    public static TextfieldElement blank(String id, RelativeRect bounds) {
        return new TextfieldElement(id, bounds, Optional.empty(), Optional.empty(),
            class_2960.method_60655("advanced_text_display", "unset"), "value",
            TextfieldValueType.STRING, "", "OK", "", 0, false, 0f);
    }

    /**
     * The same constant for every instance, whatever its field values.
     */
    @Override
    public String typeKey() {
        return "textfield";
    }

    /**
     * Like every with* method here, this copies all thirteen components positionally and leaves
     * the receiver unchanged. A new record component must be added to each of these constructor
     * calls in the same slot.
     */
    @Override
    public TextfieldElement withBounds(RelativeRect newBounds) {
        return new TextfieldElement(id, newBounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    @Override
    public TextfieldElement withZIndex(int newZIndex) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, newZIndex, locked, rotation);
    }

    /**
     * Only the id changes: the copy keeps the source's bounds, z-index, lock state and storage
     * target.
     */
    @Override
    public TextfieldElement withId(String newId) {
        return new TextfieldElement(newId, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    /**
     * Nothing in this record consults locked, so withBounds and the other copies still work on a
     * locked element.
     */
    @Override
    public TextfieldElement withLocked(boolean newLocked) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, newLocked, rotation);
    }

    /**
     * No normalisation is done: 370 stays 370 and negative values are kept as given.
     */
    @Override
    public TextfieldElement withRotation(float newRotation) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, newRotation);
    }

    /**
     * Passing Optional.empty() removes the colour, and CODEC then writes no border_color key.
     */
    public TextfieldElement withBorderColor(Optional<ColorRGBA> newBorderColor) {
        return new TextfieldElement(id, bounds, newBorderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    /**
     * Optional.empty() drops the hash, so the encoded form has no texture_hash key.
     */
    public TextfieldElement withTextureHash(Optional<String> newTextureHash) {
        return new TextfieldElement(id, bounds, borderColor, newTextureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    public TextfieldElement withTargetStorage(class_2960 newTargetStorage) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, newTargetStorage, targetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    public TextfieldElement withTargetPath(String newTargetPath) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, newTargetPath,
            valueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    /**
     * Replaces the type that CODEC defaults to STRING when value_type is absent.
     */
    public TextfieldElement withValueType(TextfieldValueType newValueType) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            newValueType, placeholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    public TextfieldElement withPlaceholder(String newPlaceholder) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, newPlaceholder, submitLabel, submitCommand, zIndex, locked, rotation);
    }

    public TextfieldElement withSubmitLabel(String newSubmitLabel) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, newSubmitLabel, submitCommand, zIndex, locked, rotation);
    }

    public TextfieldElement withSubmitCommand(String newSubmitCommand) {
        return new TextfieldElement(id, bounds, borderColor, textureHash, targetStorage, targetPath,
            valueType, placeholder, submitLabel, newSubmitCommand, zIndex, locked, rotation);
    }
}
