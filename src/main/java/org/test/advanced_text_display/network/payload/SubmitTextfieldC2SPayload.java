/*
 * Wire form of a submitted text field value, with a payload id and a codec for three strings that
 * name the GUI, the element and the typed value.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Client submits the value of a GUI text field to the server. */
public record SubmitTextfieldC2SPayload(String guiName, String elementId, String rawValue) implements class_8710 {
    public static final class_8710.class_9154<SubmitTextfieldC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "submit_textfield"));

    /**
     * Writes guiName, elementId and rawValue in that order and reads them back the same way; the
     * two names use MAX_NAME_LENGTH while the value has its own cap, MAX_TEXTFIELD_VALUE_LENGTH.
     */
    public static final class_9139<class_9129, SubmitTextfieldC2SPayload> STREAM_CODEC = class_9139.method_56436(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), SubmitTextfieldC2SPayload::guiName,
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), SubmitTextfieldC2SPayload::elementId,
            class_9135.method_56364(ModPackets.MAX_TEXTFIELD_VALUE_LENGTH), SubmitTextfieldC2SPayload::rawValue,
            SubmitTextfieldC2SPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant for this payload.
        return TYPE;
    }
}
