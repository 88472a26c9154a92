// Stand-in for Fabric API's ClientPlayNetworking: clientbound receivers and serverbound sends via PayloadPipe.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadPipe;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** False when a receiver is already registered for this id (the old one stays). */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return PayloadPipe.addClientReceiver(type, handler);
    }

    /** Encodes the payload now (so codec and size errors surface here) and queues it for the server. */
    public static void send(class_8710 payload) {
        PayloadPipe.sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
