/*
 * Wire form of the server's sprite hash list, with a payload id and a codec for a list of bounded
 * strings.
 */
package org.test.advanced_text_display.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server's current set of sprite hashes. */
public record SpriteListS2CPayload(List<String> hashes) implements class_8710 {
    public static final class_8710.class_9154<SpriteListS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "sprite_list"));

    /**
     * Encodes the list size and then each hash, capped at MAX_NAME_LENGTH, and decodes into a new
     * ArrayList, so an empty list travels as just a size of zero.
     */
    public static final class_9139<class_9129, SpriteListS2CPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56376(ArrayList::new, class_9135.method_56364(ModPackets.MAX_NAME_LENGTH)),
            SpriteListS2CPayload::hashes,
            SpriteListS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant for this payload.
        return TYPE;
    }
}
