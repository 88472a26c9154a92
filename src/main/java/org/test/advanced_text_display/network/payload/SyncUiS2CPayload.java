package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server sends a HUD/UI definition, resolved for the receiving player, as JSON. */
public record SyncUiS2CPayload(String definitionJson) implements class_8710 {
    public static final class_8710.class_9154<SyncUiS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "sync_ui"));

    /**
     * Carries the JSON that UiTicker resolved for this one player. MAX_DEFINITION_JSON_LENGTH is
     * 2,097,152, as in the other definition payloads.
     */
    public static final class_9139<class_9129, SyncUiS2CPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56364(ModPackets.MAX_DEFINITION_JSON_LENGTH), SyncUiS2CPayload::definitionJson,
            SyncUiS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
