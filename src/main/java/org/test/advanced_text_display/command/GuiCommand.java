/*
 * Registers the /gui command tree on a Brigadier dispatcher and runs each subcommand against the
 * shared DefinitionRepository, sending GUI payloads to players through Fabric's server networking.
 * Executors that look a name up report an error and return 0 when it is missing, and return 1 on
 * success. The open, edit and create paths record the player in OpenGuiTracker before sending the
 * open payload, and close clears that record before sending the close payload, so the tracker and
 * what was sent stay in step. Name suggestions are rebuilt from the repository on every request,
 * so newly created or removed GUIs show up at once.
 */
package org.test.advanced_text_display.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.network.OpenGuiTracker;
import org.test.advanced_text_display.network.TextResolver;
import org.test.advanced_text_display.network.payload.CloseGuiS2CPayload;
import org.test.advanced_text_display.network.payload.OpenGuiS2CPayload;
import org.test.advanced_text_display.network.payload.PlayAnimationS2CPayload;

/**
 * Server commands for the GUI overlay system.
 *
 * <ul>
 *   <li>{@code /gui open <targets> <name> [canClose]} — open a GUI on players</li>
 *   <li>{@code /gui close <targets> <name> [canClose]} — close a GUI on players</li>
 *   <li>{@code /gui edit <name>} — open the editor on yourself for an existing GUI</li>
 *   <li>{@code /gui create <name>} — create a new empty GUI in storage and open the editor on it</li>
 *   <li>{@code /gui remove <name>} — delete a GUI from storage (does not close on connected players)</li>
 *   <li>{@code /gui animation play <targets> <name> <animation>} — play a saved timeline animation</li>
 * </ul>
 */
public final class GuiCommand {

    private GuiCommand() {
    }

    /**
     * Builds the whole tree in one register call. The requires predicate sits on the root node, so
     * its method_9259(2) check gates every subcommand. Optional trailing arguments are a second
     * executes on a child node: /gui open targets name uses canClose true, while adding a boolean
     * passes that value through. The create branch offers no suggestions because it expects a name
     * that is not yet stored. Each name is parsed as a single word, so it cannot hold spaces.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.<class_2168>method_9247("gui")
                .requires(source -> source.method_9259(2))
                .then(class_2170.<class_2168>method_9247("open")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                    .suggests(GuiCommand::suggestExistingNames)
                                    .executes(ctx -> open(ctx.getSource(),
                                            class_2186.method_9312(ctx, "targets"),
                                            StringArgumentType.getString(ctx, "name"),
                                            true))
                                    .then(class_2170.method_9244("canClose", BoolArgumentType.bool())
                                            .executes(ctx -> open(ctx.getSource(),
                                                    class_2186.method_9312(ctx, "targets"),
                                                    StringArgumentType.getString(ctx, "name"),
                                                    BoolArgumentType.getBool(ctx, "canClose"))))))
                )
                .then(class_2170.<class_2168>method_9247("animation")
                        .then(class_2170.<class_2168>method_9247("play")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                                .suggests(GuiCommand::suggestExistingNames)
                                                .then(class_2170.method_9244("animation", StringArgumentType.word())
                                                        .executes(ctx -> playAnimation(ctx.getSource(),
                                                                class_2186.method_9312(ctx, "targets"),
                                                                StringArgumentType.getString(ctx, "name"),
                                                                StringArgumentType.getString(ctx, "animation"))))))))
                .then(class_2170.<class_2168>method_9247("close")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                    .suggests(GuiCommand::suggestExistingNames)
                                    .executes(ctx -> close(ctx.getSource(),
                                            class_2186.method_9312(ctx, "targets"),
                                            StringArgumentType.getString(ctx, "name")))
                                    .then(class_2170.method_9244("canClose", BoolArgumentType.bool())
                                            .executes(ctx -> close(ctx.getSource(),
                                                    class_2186.method_9312(ctx, "targets"),
                                                    StringArgumentType.getString(ctx, "name")))))))
                .then(class_2170.<class_2168>method_9247("edit")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(GuiCommand::suggestExistingNames)
                                .executes(ctx -> edit(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.<class_2168>method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> create(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.<class_2168>method_9247("remove")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(GuiCommand::suggestExistingNames)
                                .executes(ctx -> remove(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
        );
    }

    /**
     * Streams the name of every stored definition into the builder. The command context is not
     * read, so suggestions are the same whatever targets were typed earlier.
     */
    private static CompletableFuture<Suggestions> suggestExistingNames(CommandContext<class_2168> context,
                                                                         SuggestionsBuilder builder) {
        return class_2172.method_9264(
                DefinitionRepository.all().stream().map(GuiDefinition::name),
                builder);
    }

    /**
     * Looks for an animation whose name matches case-insensitively, so typing 'Intro' finds a
     * saved 'intro'. The payload then carries the name exactly as typed, not the stored casing. No
     * tracker check is made, so the payload is sent whether or not the GUI is recorded as open for
     * a target.
     */
    private static int playAnimation(class_2168 source, Collection<class_3222> targets,
                                      String name, String animation) {
        return DefinitionRepository.get(name)
                .map(def -> {
                    boolean animationExists = def.animations().stream()
                            .anyMatch(a -> a.name().equalsIgnoreCase(animation));
                    if (!animationExists) {
                        source.method_9213(class_2561.method_43470(
                                "GUI '" + name + "' has no animation named '" + animation + "'"));
                        return 0;
                    }

                    for (class_3222 target : targets) {
                        ServerPlayNetworking.send(target, new PlayAnimationS2CPayload(name, animation));
                    }
                    source.method_9226(
                            () -> class_2561.method_43470(
                                    "Played '" + animation + "' on GUI '" + name + "' for "
                                            + targets.size() + " player(s)"),
                            true);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470("No GUI named '" + name + "' exists"));
                    return 0;
                });
    }

    /**
     * Sends each target its own copy of the definition. TextResolver.resolveFor runs once per
     * player, so player-dependent text is resolved for that player before it is serialised to
     * JSON. The feedback count is the size of the target collection, so two selected players give
     * 'for 2 player(s)'.
     */
    private static int open(class_2168 source, Collection<class_3222> targets,
                             String name, boolean canClose) {
        return DefinitionRepository.get(name)
                .map(def -> {
                    for (class_3222 target : targets) {
                        String personalizedJson = DefinitionStorage.toJson(
                                TextResolver.resolveFor(def, target));
                        // The editor flag is false here, matching the false third argument of the
                        // payload sent next.
                        OpenGuiTracker.markOpen(target, name, false);
                        ServerPlayNetworking.send(target,
                                new OpenGuiS2CPayload(name, canClose, false, personalizedJson));
                    }
                    source.method_9226(
                            () -> class_2561.method_43470(
                                    "Opened GUI '" + name + "' for " + targets.size() + " player(s)"),
                            true);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470("No GUI named '" + name + "' exists"));
                    return 0;
                });
    }

    /**
     * Does not look the name up. Every target is marked closed and sent a close payload for that
     * name even if no such GUI is stored, and the result is always 1. markClosed takes only the
     * player, so the tracker entry is cleared regardless of which name was open.
     */
    private static int close(class_2168 source, Collection<class_3222> targets, String name) {
        for (class_3222 target : targets) {
            OpenGuiTracker.markClosed(target);
            ServerPlayNetworking.send(target, new CloseGuiS2CPayload(name));
        }
        source.method_9226(
                () -> class_2561.method_43470(
                        "Closed GUI '" + name + "' for " + targets.size() + " player(s)"),
                true);
        return 1;
    }

    /**
     * The player is fetched before the lookup, so a source that is not a player fails with the
     * declared CommandSyntaxException even for an unknown name. Unlike open, the editor receives
     * the stored definition serialised as is rather than a per-player resolved copy, and both
     * payload flags are true.
     */
    private static int edit(class_2168 source, String name) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        return DefinitionRepository.get(name)
                .map(def -> {
                    OpenGuiTracker.markOpen(player, name, true);
                    ServerPlayNetworking.send(player,
                            new OpenGuiS2CPayload(name, true, true, DefinitionStorage.toJson(def)));
                    source.method_9226(
                            () -> class_2561.method_43470("Opened editor for GUI '" + name + "'"),
                            false);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470(
                            "No GUI named '" + name + "' exists. Use /gui create " + name + " first."));
                    return 0;
                });
    }

    /**
     * The existence check runs first, so a duplicate name is rejected even from a non-player
     * source. The player is fetched next, before anything is stored, so a throw there leaves the
     * repository unchanged. The empty definition is stored before the editor opens, which lets a
     * later /gui edit or open find it.
     */
    private static int create(class_2168 source, String name) throws CommandSyntaxException {
        if (DefinitionRepository.exists(name)) {
            source.method_9213(class_2561.method_43470(
                    "A GUI named '" + name + "' already exists. Use /gui edit " + name + " instead."));
            return 0;
        }
        class_3222 player = source.method_9207();
        GuiDefinition definition = GuiDefinition.empty(name);
        DefinitionRepository.put(definition);
        OpenGuiTracker.markOpen(player, name, true);
        ServerPlayNetworking.send(player,
                new OpenGuiS2CPayload(name, true, true, DefinitionStorage.toJson(definition)));
        source.method_9226(
                () -> class_2561.method_43470("Created GUI '" + name + "'"),
                false);
        return 1;
    }

    /**
     * Only drops the stored definition; OpenGuiTracker is not touched. The check up front keeps
     * the result at 0 for unknown names.
     */
    private static int remove(class_2168 source, String name) {
        if (!DefinitionRepository.exists(name)) {
            source.method_9213(class_2561.method_43470("No GUI named '" + name + "' exists"));
            return 0;
        }
        DefinitionRepository.remove(name);
        source.method_9226(
                () -> class_2561.method_43470("Removed GUI '" + name + "'"),
                true);
        return 1;
    }


}
