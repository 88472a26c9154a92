/*
 * Checks that DefinitionStorage turns a GuiDefinition into JSON and back without loss, and how
 * decoding treats bad input. One test builds a definition holding every element kind, an animation
 * and a group, then compares the decoded copy by record equality. The other feeds hand-written
 * JSON to show that unknown enum names fall back to defaults, while a missing name or an unknown
 * anchor makes fromJson return empty.
 */
package org.test.advanced_text_display;

import org.junit.jupiter.api.Test;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.ElementGroup;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationEndType;
import org.test.advanced_text_display.data.animation.AnimationTrack;
import org.test.advanced_text_display.data.animation.AnimationTrigger;
import org.test.advanced_text_display.data.animation.Easing;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.FrameStep;
import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ModelSource;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.ProgressDirection;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextAlign;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;
import org.test.advanced_text_display.data.element.TextfieldValueType;
import org.test.advanced_text_display.io.DefinitionStorage;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The stored JSON form of definitions: what is written is read back the same. */
class DefinitionCodecTest {
    /**
     * All seven elements share this box, and its negative x offset must survive encoding just as
     * the positive values do.
     */
    static final RelativeRect AT = new RelativeRect(AnchorPoint.BOTTOM_RIGHT, -0.1F, 0.05F, 0.2F, 0.1F);

    @Test
    void everyElementTypeRoundTrips() {
        ColorRGBA red = new ColorRGBA(255, 0, 0, 200);
        // Each with-call here sets a field that must be written and read back for the equality
        // check below to hold, including the score component text and the threshold of 5.
        AnimationDefinition pulse = AnimationDefinition.blank("pulse", "b")
                .withTrack(AnimationTrack.empty(AnimationChannel.SCALE).withKeyframe(new Keyframe(20, 1.5F, 0, Easing.EASE_IN_OUT)))
                .withTrigger(AnimationTrigger.ON_VALUE).withEndType(AnimationEndType.HOLD_LAST)
                .withValueText("{\"score\":{\"name\":\"@s\",\"objective\":\"coins\"}}").withValueThreshold(5);
        GuiDefinition definition = GuiDefinition.empty("all").withElements(List.of(
                ButtonElement.blank("b", AT).withBoundCommand("say hi").withUrl(Optional.of("https://example.org"))
                        .withTintColor(Optional.of(red)).withRotation(45),
                TextElement.blank("t", AT).withRawText("{\"text\":\"x\",\"color\":\"gold\"}").withAlign(TextAlign.RIGHT),
                SpriteElement.blank("s", AT).withTexture(Optional.of("ab".repeat(32)), 2, List.of(new FrameStep(1, 3))),
                TextfieldElement.blank("f", AT).withValueType(TextfieldValueType.BOOLEAN),
                ProgressBarElement.blank("p", AT).withDirection(ProgressDirection.UP).withMax(50),
                SliderElement.blank("l", AT).withValueType(TextfieldValueType.DOUBLE).withSections(4),
                ModelElement.blank("m", AT).withSource(ModelSource.ENTITY).withSourceId("minecraft:allay")))
                .withAnimations(List.of(pulse))
                .withGroups(List.of(new ElementGroup("g", List.of("b", "t"))));

        String json = DefinitionStorage.toJson(definition);
        // Records compare field by field, so any field the codec drops or changes fails here.
        assertEquals(definition, DefinitionStorage.fromJson(json).orElseThrow());
        // Enum values are written as lower-case names and the output has a space after each colon,
        // so this substring match depends on both.
        assertTrue(json.contains("\"trigger\": \"on_value\"") && json.contains("\"align\": \"right\""), json);
    }

    @Test
    void unknownEnumNamesFallBackAndMissingRequiredFieldsFail() {
        // Align and trigger carry names no constant has, while end_type is a known name in
        // capitals.
        String json = """
                {"name":"x","elements":[{"type":"text","id":"t","bounds":{"anchor":"center","offset_x":0,"offset_y":0,
                "width":0.1,"height":0.1},"raw_text":"hi","align":"JUSTIFY"}],
                "animations":[{"name":"a","trigger":"sometimes","end_type":"LOOP"}]}""";
        GuiDefinition decoded = DefinitionStorage.fromJson(json).orElseThrow();
        // TextAlign's codec maps the unknown JUSTIFY to LEFT instead of failing the whole decode.
        assertEquals(TextAlign.LEFT, ((TextElement) decoded.elements().get(0)).align());
        assertEquals(AnimationTrigger.ON_CLICK, decoded.animations().get(0).trigger());
        // Decoding upper-cases the name first, so LOOP in capitals still matches.
        assertEquals(AnimationEndType.LOOP, decoded.animations().get(0).endType());
        // Without a name the decode fails, and fromJson returns an empty Optional instead of
        // throwing.
        assertTrue(DefinitionStorage.fromJson("{\"elements\":[]}").isEmpty());
        // The anchor is not handled like the enums above: one unknown anchor name rejects the
        // whole definition.
        assertTrue(DefinitionStorage.fromJson(json.replace("\"center\"", "\"middle\"")).isEmpty());
    }
}
