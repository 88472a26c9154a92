// Stand-in for Minecraft's player manager (class_3324, PlayerManager), written from the project's callers.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList (live, safe to iterate while players join or leave). */
    public List<class_3222> method_14571() {
        return players;
    }

    /** Joins a player with the offline-mode UUID for the name; JOIN events are the caller's job. */
    public class_3222 connect(String name, int permissionLevel) {
        if (method_14566(name) != null) {
            throw new IllegalArgumentException("Player " + name + " is already online");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, new GameProfile(id, name), permissionLevel);
        players.add(player);
        return player;
    }

    public void disconnect(class_3222 player) {
        players.remove(player);
    }

    /** getPlayer by name, ignoring case. */
    public @Nullable class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_5820().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
