/*
 * Wire form of a one-field server-to-client message: an id with path clear_ui_player_override and
 * a codec for one bounded string.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server tells the client to clear its per-player override of the named UI. */
public record ClearUiPlayerOverrideS2CPayload(String uiName) implements class_8710 {
    public static final class_8710.class_9154<ClearUiPlayerOverrideS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "clear_ui_player_override"));

    /**
     * The UI name is a string capped at MAX_NAME_LENGTH, so a longer name fails to encode or
     * decode.
     */
    public static final class_9139<class_9129, ClearUiPlayerOverrideS2CPayload> STREAM_CODEC =
            class_9139.method_56434(class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), ClearUiPlayerOverrideS2CPayload::uiName, ClearUiPlayerOverrideS2CPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the same TYPE constant each time, which ties this record to its codec.
        return TYPE;
    }
}
