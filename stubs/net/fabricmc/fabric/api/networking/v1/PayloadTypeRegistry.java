// Stand-in for Fabric API's PayloadTypeRegistry: payload ids and codecs per direction, kept by PayloadPipe.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadPipe;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B> {
    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    <T extends class_8710> class_8710.class_9155<? super B, T> registerLarge(class_8710.class_9154<T> id, class_9139<? super B, T> codec, int maxPayloadSize);

    /**
     * Only the play-phase registries exist here, while Fabric API also offers configuration-phase
     * ones.
     */
    static PayloadTypeRegistry<class_9129> playS2C() {
        return PayloadPipe.CLIENTBOUND;
    }

    static PayloadTypeRegistry<class_9129> playC2S() {
        return PayloadPipe.SERVERBOUND;
    }
}
