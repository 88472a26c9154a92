package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server sends the image bytes for one sprite hash. */
public record SpriteBytesS2CPayload(String hash, byte[] imageBytes) implements class_8710 {
    public static final class_8710.class_9154<SpriteBytesS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "sprite_bytes"));

    /**
     * MAX_SPRITE_BYTES is 8,388,608 for the image bytes, which is four times the
     * MAX_DEFINITION_JSON_LENGTH given to definition JSON fields.
     */
    public static final class_9139<class_9129, SpriteBytesS2CPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), SpriteBytesS2CPayload::hash,
            class_9135.method_56895(ModPackets.MAX_SPRITE_BYTES), SpriteBytesS2CPayload::imageBytes,
            SpriteBytesS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
