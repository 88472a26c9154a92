package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Client sends an edited HUD/UI definition back to the server. */
public record SaveUiDefinitionC2SPayload(String definitionJson) implements class_8710 {
    public static final class_8710.class_9154<SaveUiDefinitionC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "save_ui_definition"));

    /**
     * Uses the same MAX_DEFINITION_JSON_LENGTH (2,097,152) as SyncUiS2CPayload and
     * OpenUiEditorS2CPayload, the payloads that bring UI JSON to the client.
     */
    public static final class_9139<class_9129, SaveUiDefinitionC2SPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56364(ModPackets.MAX_DEFINITION_JSON_LENGTH), SaveUiDefinitionC2SPayload::definitionJson,
            SaveUiDefinitionC2SPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
