package org.test.advanced_text_display;

import host.Host;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.impl.networking.PayloadPipe;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A server started through the launcher's host on a test world, with players that have no client:
 * what the server sends them is collected here instead of being delivered.
 */
final class TestWorld {
    final Host host;
    private final List<PayloadPipe.Packet> sent = new ArrayList<>();
    private final List<class_3222> joined = new ArrayList<>();

    TestWorld(Path world) {
        PayloadPipe.drainClientbound();
        PayloadPipe.drainServerbound();
        host = new Host(world);
    }

    class_3222 join(String name, int level) {
        class_3222 player = host.join(name, level, false);
        joined.add(player);
        return player;
    }

    /** Joins the local player, whose client gets what the server sends it. */
    class_3222 joinWithClient(String name, int level) {
        class_3222 player = host.join(name, level, true);
        joined.add(player);
        return player;
    }

    /** Full game ticks: payloads both ways, server and client ticks (screens open at the end of one). */
    void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
    }

    /** Runs a chat command as the player and returns the messages it got back. */
    List<String> run(class_3222 player, String command) {
        int before = player.receivedMessages().size();
        host.server().method_3734().method_44252(player.method_64396(), command);
        return List.copyOf(player.receivedMessages().subList(before, player.receivedMessages().size()));
    }

    /** Sends a serverbound payload as if the player's client had sent it, through the registered receiver. */
    void send(class_3222 player, class_8710 payload) {
        ClientPlayNetworking.send(payload);
        for (PayloadPipe.Packet packet : PayloadPipe.drainServerbound()) {
            PayloadPipe.deliverToServer(packet, player, host.server());
        }
    }

    /** One server tick; payloads stay collected here. */
    void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(host.server());
    }

    /** The payloads of the given type sent to the player since the last call, decoded from their bytes. */
    <T extends class_8710> List<T> received(class_3222 player, Class<T> type) {
        sent.addAll(PayloadPipe.drainClientbound());
        List<T> found = new ArrayList<>();
        sent.removeIf(packet -> {
            if (packet.player() != player) {
                return false;
            }
            class_8710 payload = PayloadPipe.decode(packet, true);
            if (type.isInstance(payload)) {
                found.add(type.cast(payload));
                return true;
            }
            return false;
        });
        return found;
    }

    void leave(class_3222 player) {
        host.leave(player);
        joined.remove(player);
    }

    /** Everyone still here disconnects, so no player state outlives the test. */
    void close() {
        List.copyOf(joined).forEach(this::leave);
    }
}
