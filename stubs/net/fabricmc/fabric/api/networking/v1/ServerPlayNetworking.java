// Stand-in for Fabric API's ServerPlayNetworking: serverbound receivers and clientbound sends via PayloadPipe.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadPipe;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** False when a receiver is already registered for this id (the old one stays). */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return PayloadPipe.addServerReceiver(type, handler);
    }

    /** Encodes the payload now (so codec and size errors surface here) and queues it for the player. */
    public static void send(class_3222 player, class_8710 payload) {
        PayloadPipe.sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}
