/*
 * Wire form for starting an animation, with a payload id and a codec for two names, the
 * definition's and the animation's.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server tells the client to play one of a definition's animations, identified by name. */
public record PlayAnimationS2CPayload(String definitionName, String animationName) implements class_8710 {
    public static final class_8710.class_9154<PlayAnimationS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "play_animation"));

    /**
     * Writes definitionName, then animationName, and reads them back in that order, so swapping
     * the two pairs would swap the names on arrival; each is capped at MAX_NAME_LENGTH.
     */
    public static final class_9139<class_9129, PlayAnimationS2CPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), PlayAnimationS2CPayload::definitionName,
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), PlayAnimationS2CPayload::animationName,
            PlayAnimationS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant that identifies this payload.
        return TYPE;
    }
}
