/*
 * Shared contract of the seven permitted element records, letting layout code move, restack, lock,
 * rename and rotate any element through copy-returning with-methods without knowing its concrete
 * type.
 */
package org.test.advanced_text_display.data.element;

import java.util.Optional;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;

public sealed interface GuiElement
        permits ButtonElement, TextElement, SpriteElement, TextfieldElement, ProgressBarElement, SliderElement, ModelElement {

    String id();

    RelativeRect bounds();

    Optional<ColorRGBA> borderColor();

    int zIndex();

    boolean locked();

    float rotation();

    /**
     * Selects the codec in ElementCodecs.
     */
    String typeKey();

    GuiElement withBounds(RelativeRect newBounds);

    GuiElement withZIndex(int newZIndex);

    GuiElement withLocked(boolean newLocked);

    GuiElement withId(String newId);

    GuiElement withRotation(float newRotation);
}
