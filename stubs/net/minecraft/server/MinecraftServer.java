// Stand-in for Minecraft's MinecraftServer: players, command storage, scoreboard and commands in memory, written from the project's callers.
package net.minecraft.server;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.nio.file.Path;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2995;
import net.minecraft.class_3324;
import net.minecraft.class_4565;
import net.minecraft.class_5218;

/**
 * Holds a console source, player manager, command storage, scoreboard and a Brigadier command
 * manager in memory, building the command tree once in the constructor.
 */
public class MinecraftServer {
    private static final SimpleCommandExceptionType DUPLICATE_OBJECTIVE =
            new SimpleCommandExceptionType(new LiteralMessage("An objective already exists by that name"));
    private final Path worldDir;
    private final class_2168 console;
    private final class_3324 playerManager = new class_3324(this);
    private final class_4565 storage = new class_4565();
    private final class_2995 scoreboard = new class_2995();
    private final class_2170 commandManager = new class_2170();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.console = new class_2168(this, null, "Server", 4,
                text -> System.out.println("[Server] " + text.getString()));
        registerVanillaCommands();
    }

    /** The only vanilla commands here: say, and scoreboard objectives add. */
    private void registerVanillaCommands() {
        commandManager.method_9235().register(class_2170.method_9247("say")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // Prints the message to standard output in this stub, unlike the game,
                            // which broadcasts it to the server's players.
                            System.out.println("[" + ctx.getSource().method_9214() + "] "
                                    + StringArgumentType.getString(ctx, "message"));
                            return 1;
                        })));
        commandManager.method_9235().register(class_2170.method_9247("scoreboard")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("objectives").then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("objective", StringArgumentType.word())
                                .then(class_2170.method_9244("criterion", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String name = StringArgumentType.getString(ctx, "objective");
                                            if (scoreboard.method_1170(name) != null) {
                                                throw DUPLICATE_OBJECTIVE.create();
                                            }
                                            scoreboard.addObjective(name, StringArgumentType.getString(ctx, "criterion"));
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("Created new objective [" + name + "]"), true);
                                            return 1;
                                        }))))));
    }

    /** getCommandSource: the console, level 4, no entity. */
    public class_2168 method_3739() {
        return console;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getDataCommandStorage */
    public class_4565 method_22827() {
        return storage;
    }

    /** getScoreboard */
    public class_2995 method_3845() {
        return scoreboard;
    }

    /** getSavePath: ROOT is the world folder. */
    public Path method_27050(class_5218 which) {
        // The argument is ignored here, so every save path is the world folder, unlike the game,
        // which resolves the named path inside it.
        return worldDir;
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }
}
