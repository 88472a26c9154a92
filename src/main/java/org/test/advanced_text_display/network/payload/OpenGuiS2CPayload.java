package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server tells the client to open a named {@link org.test.advanced_text_display.data.GuiDefinition}. */
public record OpenGuiS2CPayload(String guiName, boolean canClose, boolean editMode, String definitionJson) implements class_8710 {
    public static final class_8710.class_9154<OpenGuiS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "open_gui"));

    /**
     * canClose and editMode are both booleans, so swapping their lines compiles but swaps their
     * meaning on arrival. MAX_DEFINITION_JSON_LENGTH is 2,097,152, against 256 for the name.
     */
    public static final class_9139<class_9129, OpenGuiS2CPayload> STREAM_CODEC = class_9139.method_56905(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), OpenGuiS2CPayload::guiName,
            class_9135.field_48547, OpenGuiS2CPayload::canClose,
            class_9135.field_48547, OpenGuiS2CPayload::editMode,
            class_9135.method_56364(ModPackets.MAX_DEFINITION_JSON_LENGTH), OpenGuiS2CPayload::definitionJson,
            OpenGuiS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
