package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Client sends an edited GUI definition back to the server. */
public record SaveGuiDefinitionC2SPayload(String definitionJson) implements class_8710 {
    public static final class_8710.class_9154<SaveGuiDefinitionC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "save_gui_definition"));

    /**
     * Uses the same MAX_DEFINITION_JSON_LENGTH (2,097,152) as the JSON the server sends in
     * OpenGuiS2CPayload and RefreshGuiDefinitionS2CPayload.
     */
    public static final class_9139<class_9129, SaveGuiDefinitionC2SPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56364(ModPackets.MAX_DEFINITION_JSON_LENGTH), SaveGuiDefinitionC2SPayload::definitionJson,
            SaveGuiDefinitionC2SPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
