/*
 * Maps each GUI element to and from a map that carries a "type" string beside the element's own
 * fields, choosing the concrete codec by that string.
 */
package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class ElementCodecs {

    private ElementCodecs() {}

    public static final Codec<GuiElement> DISPATCH_CODEC = Codec.STRING.dispatch(
            "type", GuiElement::typeKey, ElementCodecs::mapCodecFor);

    private static MapCodec<? extends GuiElement> mapCodecFor(String typeKey) {
        return switch (typeKey) {
            case "button" -> ButtonElement.CODEC;
            case "text" -> TextElement.CODEC;
            case "sprite" -> SpriteElement.CODEC;
            case "textfield" -> TextfieldElement.CODEC;
            case "progress_bar" -> ProgressBarElement.CODEC;
            case "slider" -> SliderElement.CODEC;
            case "model" -> ModelElement.CODEC;
            // A key with no case here throws instead of returning a codec, so each typeKey() value
            // must have a matching case.
            default -> throw new IllegalArgumentException(
                    "Unknown GUI element type: " + typeKey);
        };
    }
}
