// Stand-in for Minecraft's server player (class_3222, ServerPlayerEntity), written from the project's callers.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements class_9015 {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public class_3222(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** getCommandSource: messages go to this player. */
    public class_2168 method_64396() {
        return new class_2168(server, this, method_5820(), permissionLevel, this::sendMessage);
    }

    /** hasPermissionLevel */
    public boolean method_64475(int level) {
        return permissionLevel >= level;
    }

    /** Chat/system message to this player: printed and recorded. */
    public void sendMessage(class_2561 message) {
        String text = message.getString();
        System.out.println("[" + method_5820() + "] " + text);
        received.add(text);
    }

    /** The plain text of every message sent to this player, oldest first. */
    public List<String> receivedMessages() {
        return received;
    }
}
