package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server pushes an updated GUI definition (full JSON) for a named screen to the client. */
public record RefreshGuiDefinitionS2CPayload(String guiName, String definitionJson) implements class_8710 {
    /**
     * This id is shared by both ends, and renaming it on one side breaks the pairing.
     */
    public static final class_8710.class_9154<RefreshGuiDefinitionS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "refresh_gui_definition"));

    /**
     * This has the same codec shape as OpenUiEditorS2CPayload: 256 for the name and
     * MAX_DEFINITION_JSON_LENGTH = 2,097,152 for the JSON.
     */
    public static final class_9139<class_9129, RefreshGuiDefinitionS2CPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), RefreshGuiDefinitionS2CPayload::guiName,
            class_9135.method_56364(ModPackets.MAX_DEFINITION_JSON_LENGTH), RefreshGuiDefinitionS2CPayload::definitionJson,
            RefreshGuiDefinitionS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
