/*
 * Defines the wire form of a button press, namely a payload id in the advanced_text_display
 * namespace and a codec for the GUI name and the element id.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Client tells the server a GUI button was pressed. */
public record ButtonClickC2SPayload(String guiName, String elementId) implements class_8710 {
    /**
     * The id selects which codec decodes an incoming packet, so the path button_click must not be
     * reused by another payload.
     */
    public static final class_8710.class_9154<ButtonClickC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "button_click"));

    /**
     * Writes guiName, then elementId, each capped at MAX_NAME_LENGTH, and reads them back in the
     * same order, so swapping the two pairs would swap the fields on arrival.
     */
    public static final class_9139<class_9129, ButtonClickC2SPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), ButtonClickC2SPayload::guiName,
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), ButtonClickC2SPayload::elementId,
            ButtonClickC2SPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
