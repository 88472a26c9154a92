package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server sends the image bytes for one sprite hash. */
public record SpriteBytesS2CPayload(String hash, byte[] imageBytes) implements class_8710 {
    public static final class_8710.class_9154<SpriteBytesS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "sprite_bytes"));

    /**
     * 8 << 20 is 8,388,608 for the image bytes, which is four times the 2 << 20 given to
     * definition JSON fields.
     */
    public static final class_9139<class_9129, SpriteBytesS2CPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(256), SpriteBytesS2CPayload::hash,
            class_9135.method_56895(8 << 20), SpriteBytesS2CPayload::imageBytes,
            SpriteBytesS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
