package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server sends a UI's definition to the client so it can open the UI editor for it. */
public record OpenUiEditorS2CPayload(String uiName, String definitionJson) implements class_8710 {
    /**
     * Must be registered under this same id on client and server.
     */
    public static final class_8710.class_9154<OpenUiEditorS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "open_ui_editor"));

    /**
     * MAX_DEFINITION_JSON_LENGTH is 2,097,152, the same value every definition JSON field in these
     * payloads uses, while the name gets 256.
     */
    public static final class_9139<class_9129, OpenUiEditorS2CPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), OpenUiEditorS2CPayload::uiName,
            class_9135.method_56364(ModPackets.MAX_DEFINITION_JSON_LENGTH), OpenUiEditorS2CPayload::definitionJson,
            OpenUiEditorS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
