// Stand-in for Minecraft's server command source (class_2168, ServerCommandSource), written from the project's callers.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final MinecraftServer server;
    private final @Nullable class_1297 entity;
    private final String name;
    private final int level;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, @Nullable class_1297 entity, String name, int level,
            Consumer<class_2561> output) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.level = level;
        this.output = output;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getName */
    public String method_9214() {
        return name;
    }

    /** getEntity */
    public @Nullable class_1297 method_9228() {
        return entity;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    /** withLevel */
    public class_2168 method_9206(int level) {
        // This always builds a new source. Vanilla returns the same source when the requested
        // level equals the current one.
        return new class_2168(server, entity, name, level, output);
    }

    /** sendError: the message in red. */
    public void method_9213(class_2561 message) {
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    /** sendFeedback (no broadcast to other operators here). */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // The supplier is always called here. Vanilla calls it only when the output accepts
        // feedback and the source is not silent.
        output.accept(feedback.get());
    }
}
