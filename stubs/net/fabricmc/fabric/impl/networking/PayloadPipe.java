// Stand-in for Fabric networking internals (not Fabric API), the launcher's transport. Holds the payload
// registries and receivers, encodes payloads to bytes on send, queues them per direction, and decodes and
// delivers them when the launcher says so.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public final class PayloadPipe {
    /** One encoded payload: the target player for clientbound packets, null for serverbound ones. */
    public record Packet(@Nullable class_3222 player, class_2960 id, byte[] bytes) {
    }

    public static final Registry CLIENTBOUND = new Registry("S2C", 1024 * 1024);
    /**
     * The serverbound limit here is 32768 bytes (32 * 1024), while vanilla's limit for serverbound
     * custom payloads is 32767.
     */
    public static final Registry SERVERBOUND = new Registry("C2S", 32 * 1024);

    private static final Map<class_2960, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    private static final Map<class_2960, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();
    private static final List<Packet> TO_CLIENT = new ArrayList<>();
    private static final List<Packet> TO_SERVER = new ArrayList<>();

    private PayloadPipe() {
    }

    public static synchronized void sendToClient(class_3222 player, class_8710 payload) {
        if (player == null) {
            throw new IllegalArgumentException("No player to send " + payload + " to");
        }
        TO_CLIENT.add(new Packet(player, idOf(payload), CLIENTBOUND.encode(payload)));
    }

    public static synchronized void sendToServer(class_8710 payload) {
        TO_SERVER.add(new Packet(null, idOf(payload), SERVERBOUND.encode(payload)));
    }

    public static synchronized List<Packet> drainClientbound() {
        List<Packet> out = List.copyOf(TO_CLIENT);
        TO_CLIENT.clear();
        return out;
    }

    public static synchronized List<Packet> drainServerbound() {
        List<Packet> out = List.copyOf(TO_SERVER);
        TO_SERVER.clear();
        return out;
    }

    public static class_8710 decode(Packet packet, boolean clientbound) {
        return (clientbound ? CLIENTBOUND : SERVERBOUND).decode(packet.id(), packet.bytes());
    }

    /** Decodes and hands the payload to the client receiver for its id; false when there is none. */
    @SuppressWarnings("unchecked")
    public static boolean deliverToClient(Packet packet) {
        ClientPlayNetworking.PlayPayloadHandler<class_8710> handler;
        synchronized (PayloadPipe.class) {
            handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) CLIENT_RECEIVERS.get(packet.id());
        }
        if (handler == null) {
            return false;
        }
        handler.receive(decode(packet, true), () -> class_310.method_1551());
        return true;
    }

    /** Decodes and hands the payload to the server receiver for its id; false when there is none. */
    @SuppressWarnings("unchecked")
    public static boolean deliverToServer(Packet packet, class_3222 sender, MinecraftServer server) {
        ServerPlayNetworking.PlayPayloadHandler<class_8710> handler;
        synchronized (PayloadPipe.class) {
            handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) SERVER_RECEIVERS.get(packet.id());
        }
        if (handler == null) {
            return false;
        }
        handler.receive(decode(packet, false), new ServerContext(sender, server));
        return true;
    }

    public static synchronized <T extends class_8710> boolean addServerReceiver(
            class_8710.class_9154<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        SERVERBOUND.requireRegistered(type.id());
        return SERVER_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static synchronized <T extends class_8710> boolean addClientReceiver(
            class_8710.class_9154<T> type, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        CLIENTBOUND.requireRegistered(type.id());
        return CLIENT_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    private static class_2960 idOf(class_8710 payload) {
        return payload.method_56479().id();
    }

    /**
     * Fabric API's server context also offers a response sender. This one carries only the player
     * and the server.
     */
    private record ServerContext(class_3222 player, MinecraftServer server) implements ServerPlayNetworking.Context {
    }

    private record Entry(class_9139<? super class_9129, ? extends class_8710> codec, int maxSize) {
    }

    /** The payload types of one direction: id -> codec and maximum encoded size. */
    public static final class Registry implements PayloadTypeRegistry<class_9129> {
        private final String name;
        private final int defaultMaxSize;
        private final Map<class_2960, Entry> entries = new HashMap<>();

        private Registry(String name, int defaultMaxSize) {
            this.name = name;
            this.defaultMaxSize = defaultMaxSize;
        }

        @Override
        public <T extends class_8710> class_8710.class_9155<? super class_9129, T> register(
                class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            return registerLarge(id, codec, defaultMaxSize);
        }

        @Override
        public synchronized <T extends class_8710> class_8710.class_9155<? super class_9129, T> registerLarge(
                class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec, int maxPayloadSize) {
            if (maxPayloadSize < 0) {
                throw new IllegalArgumentException("Negative maximum size for " + id.id());
            }
            if (entries.containsKey(id.id())) {
                throw new IllegalArgumentException("Payload type " + id.id() + " is already registered for " + name);
            }
            entries.put(id.id(), new Entry(codec, maxPayloadSize));
            return new class_8710.class_9155<>(id, codec);
        }

        private synchronized Entry requireRegistered(class_2960 id) {
            Entry entry = entries.get(id);
            if (entry == null) {
                throw new IllegalArgumentException("No " + name + " payload type is registered for " + id);
            }
            return entry;
        }

        @SuppressWarnings("unchecked")
        byte[] encode(class_8710 payload) {
            Entry entry = requireRegistered(idOf(payload));
            class_9129 buf = new class_9129();
            ((class_9139<class_9129, class_8710>) entry.codec()).encode(buf, payload);
            byte[] bytes = buf.toByteArray();
            if (bytes.length > entry.maxSize()) {
                throw new IllegalArgumentException(name + " payload " + idOf(payload) + " is " + bytes.length
                        + " bytes, over the maximum of " + entry.maxSize());
            }
            return bytes;
        }

        class_8710 decode(class_2960 id, byte[] bytes) {
            class_9129 buf = new class_9129(bytes);
            class_8710 payload = requireRegistered(id).codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException(name + " payload " + id + " left " + buf.readableBytes() + " bytes unread");
            }
            return payload;
        }
    }
}
