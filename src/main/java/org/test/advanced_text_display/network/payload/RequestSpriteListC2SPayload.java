/*
 * Wire form of a request that carries no data; only its id tells the server what is asked.
 */
package org.test.advanced_text_display.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client asks the server for the list of sprite hashes it has. */
public record RequestSpriteListC2SPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestSpriteListC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("advanced_text_display", "request_sprite_list"));

    /**
     * The unit codec writes nothing, and decoding yields the one instance created here.
     */
    public static final class_9139<class_9129, RequestSpriteListC2SPayload> STREAM_CODEC = class_9139.method_56431(new RequestSpriteListC2SPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE constant for this payload.
        return TYPE;
    }
}
