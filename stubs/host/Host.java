// Stand-in for the game host (Fabric Loader plus the Minecraft server and client loop): loads the mod's
// entrypoints from fabric.mod.json, starts the stand-in server on a world folder, joins players, ticks,
// carries payloads both ways and runs chat commands. The launcher and the tests drive it.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.PayloadPipe;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_742;
import net.minecraft.server.MinecraftServer;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Host {
    private final MinecraftServer server;
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private class_3222 localPlayer;
    private BufferedImage frame;

    private static boolean modLoaded;

    /**
     * Starts a server on {@code worldDir}. The mod (main and client entrypoints) is loaded once per
     * process, as the game does; a second Host in the same process is a server restart.
     */
    public Host(Path worldDir) {
        if (!modLoaded) {
            modLoaded = true;
            for (ModInitializer main : entrypoints("main", ModInitializer.class)) {
                main.onInitialize();
            }
            for (ClientModInitializer client : entrypoints("client", ClientModInitializer.class)) {
                client.onInitializeClient();
            }
        }
        server = new MinecraftServer(worldDir);
        class_7157 registryAccess = class_7157.create();
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), registryAccess,
                class_2170.class_5364.ALL);
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, registryAccess);
        // Only SERVER_STARTED fires here, while the real server fires SERVER_STARTING before it;
        // this class also never fires the server's stopping or stopped events.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** Runs the {@code fabric-datagen} entrypoints into {@code outputDir}; returns the packs they created. */
    public static int runDatagen(Path outputDir) {
        FabricDataGenerator generator = new FabricDataGenerator(outputDir);
        for (DataGeneratorEntrypoint entrypoint : entrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
            entrypoint.onInitializeDataGenerator(generator);
        }
        return generator.packCount();
    }

    static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        try (InputStream in = Host.class.getResourceAsStream("/fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(key)) {
                for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                    found.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the '" + key + "' entrypoints of fabric.mod.json", e);
        }
        return found;
    }

    /** Joins a player. The first player joined with {@code withClient} is the local player, who has the client. */
    public class_3222 join(String name, int permissionLevel, boolean withClient) {
        class_3222 player = server.method_3760().connect(name, permissionLevel);
        players.put(name, player);
        if (withClient && localPlayer == null) {
            localPlayer = player;
            class_310 client = class_310.method_1551();
            class_638 world = new class_638();
            world.addPlayer(new class_742(world, player.method_7334()));
            client.setWorld(world);
            client.setNetworkHandler(new class_634());
        }
        // Only JOIN fires, while Fabric fires ServerPlayConnectionEvents.INIT for a connection
        // before JOIN.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() { }, server);
        return player;
    }

    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().disconnect(player);
        players.values().remove(player);
        if (player == localPlayer) {
            class_310 client = class_310.method_1551();
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
            client.method_1507(null);
            client.setWorld(null);
            client.setNetworkHandler(null);
            localPlayer = null;
        }
    }

    /** One game tick: serverbound payloads, the server tick, clientbound payloads, the client tick. */
    public void tick() {
        for (PayloadPipe.Packet packet : PayloadPipe.drainServerbound()) {
            if (localPlayer != null) {
                PayloadPipe.deliverToServer(packet, localPlayer, server);
            }
        }
        // Only the end-of-tick event fires, while a real server also fires START_SERVER_TICK at
        // the start of each tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        for (PayloadPipe.Packet packet : PayloadPipe.drainClientbound()) {
            String sent = PayloadPipe.decode(packet, true).toString().replaceAll("\\s+", " ");
            System.out.println("[net -> " + packet.player().method_7334().getName() + "] "
                    + (sent.length() > 200 ? sent.substring(0, 200) + "..." : sent));
            if (packet.player() == localPlayer) {
                PayloadPipe.deliverToClient(packet);
            }
        }
        // Only END_CLIENT_TICK fires, while the real client also fires START_CLIENT_TICK each
        // tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
    }

    /**
     * A chat line of the local player. A command goes to the client commands first, as Fabric does,
     * then to the server's dispatcher; other text is said in chat.
     */
    public void chat(String line) {
        // Plain text is only printed and never reaches the server, so no server chat handling runs
        // for it, unlike the game, which sends the message to the server to broadcast.
        if (!line.startsWith("/")) {
            System.out.println("<" + localPlayer.method_7334().getName() + "> " + line);
            return;
        }
        String command = line.substring(1);
        String first = command.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(first) != null) {
            try {
                clientCommands.execute(command, clientSource);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
            return;
        }
        server.method_3734().method_44252(localPlayer.method_64396(), command);
    }

    /** Renders the HUD, the current screen and the toasts into a frame of the window's size. */
    public BufferedImage render(int mouseX, int mouseY) {
        class_310 client = class_310.method_1551();
        int guiScale = client.method_22683().guiScale();
        int width = client.method_22683().method_4486() * guiScale;
        int height = client.method_22683().method_4502() * guiScale;
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        java.awt.Graphics2D g = frame.createGraphics();
        g.setColor(new java.awt.Color(0x3C5A78));
        g.fillRect(0, 0, width, height);
        g.dispose();
        class_332 context = new class_332(frame, guiScale);
        HudRenderCallback.EVENT.invoker().onHudRender(context, client.method_61966());
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mouseX, mouseY, client.method_61966().method_60637(false));
        }
        client.method_1566().render(context);
        return frame;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 localPlayer() {
        return localPlayer;
    }

    public class_3222 player(String name) {
        return players.get(name);
    }

    private final FabricClientCommandSource clientSource = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(class_2561 message) {
            System.out.println(message.getString());
        }

        @Override
        public void sendError(class_2561 message) {
            System.out.println(message.getString());
        }
    };
}
