/*
 * Wire form for closing a screen, with a payload id and a codec that carries only the screen's
 * name.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.test.advanced_text_display.network.ModPackets;

/** Server tells the client to close a specific open screen by name. */
public record CloseGuiS2CPayload(String guiName) implements class_8710 {
    public static final class_8710.class_9154<CloseGuiS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "close_gui"));

    /**
     * One string field capped at MAX_NAME_LENGTH, so a name longer than that cannot travel in this
     * payload.
     */
    public static final class_9139<class_9129, CloseGuiS2CPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56364(ModPackets.MAX_NAME_LENGTH), CloseGuiS2CPayload::guiName,
            CloseGuiS2CPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant that identifies this payload.
        return TYPE;
    }
}
