/*
 * Wire form for requesting one sprite, with a payload id and a codec that carries only the
 * sprite's hash string.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Client asks the server for the image bytes of one sprite hash. */
public record RequestSpriteC2SPayload(String hash) implements class_8710 {
    public static final class_8710.class_9154<RequestSpriteC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "request_sprite"));

    /**
     * The hash uses the name cap MAX_NAME_LENGTH, so any hash format sent this way must fit within
     * that length.
     */
    public static final class_9139<class_9129, RequestSpriteC2SPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), RequestSpriteC2SPayload::hash,
            RequestSpriteC2SPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant for this payload.
        return TYPE;
    }
}
