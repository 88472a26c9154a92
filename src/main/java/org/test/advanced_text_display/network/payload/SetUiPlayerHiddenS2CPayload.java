/*
 * Wire form for toggling a UI's visibility for one player, with a payload id and a codec for a
 * name and a flag.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server tells the client to hide or show the named HUD/UI for this player. */
public record SetUiPlayerHiddenS2CPayload(String uiName, boolean hidden) implements class_8710 {
    public static final class_8710.class_9154<SetUiPlayerHiddenS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "set_ui_player_hidden"));

    /**
     * Writes uiName as a string capped at MAX_NAME_LENGTH, then hidden as a boolean, and reads
     * them back in that order into the constructor.
     */
    public static final class_9139<class_9129, SetUiPlayerHiddenS2CPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), SetUiPlayerHiddenS2CPayload::uiName,
            class_9135.field_48547, SetUiPlayerHiddenS2CPayload::hidden,
            SetUiPlayerHiddenS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant for this payload.
        return TYPE;
    }
}
