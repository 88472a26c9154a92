/*
 * Wire form for removing a UI on the client, with a payload id and a codec holding only the UI
 * name.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server tells the client to drop a HUD/UI definition. */
public record RemoveUiS2CPayload(String uiName) implements class_8710 {
    public static final class_8710.class_9154<RemoveUiS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "remove_ui"));

    /**
     * The single name field is capped at MAX_NAME_LENGTH, so a longer name fails to encode or
     * decode.
     */
    public static final class_9139<class_9129, RemoveUiS2CPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), RemoveUiS2CPayload::uiName,
            RemoveUiS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant for this payload.
        return TYPE;
    }
}
