/*
 * Defines a network payload that carries a sprite's hash string and its raw image bytes,
 * identified as advanced_text_display:upload_sprite. STREAM_CODEC bounds the hash by
 * ModPackets.MAX_NAME_LENGTH, and method_56479 returns TYPE to link the payload to that
 * identifier.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

public record UploadSpriteC2SPayload(String hash, byte[] imageBytes) implements class_8710 {
    /**
     * This is a single static instance, so every payload reports the identical type object.
     */
    public static final class_8710.class_9154<UploadSpriteC2SPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("advanced_text_display", "upload_sprite"));

    /**
     * Fields are encoded as hash, then imageBytes, matching the constructor order; reordering
     * breaks decoding. Image bound: MAX_SPRITE_BYTES = 8,388,608 bytes.
     */
    public static final class_9139<class_9129, UploadSpriteC2SPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH),
            UploadSpriteC2SPayload::hash,
            class_9135.method_56895(ModPackets.MAX_SPRITE_BYTES),
            UploadSpriteC2SPayload::imageBytes,
            UploadSpriteC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
