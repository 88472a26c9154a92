/*
 * Registers the /ui command tree, applies each subcommand to the definitions in
 * UiDefinitionRepository, and then tells clients about the change. Global changes go to every
 * player on the server's player list, through UiTicker.sendTo or a payload. Per-player visibility
 * is stored in UiPlayerVisibility and sent only to the chosen targets. Hiding or showing a UI for
 * everyone resets every per-player override on both the server and each client, so the global flag
 * wins until new overrides are set. Removal likewise clears the ticker, the overrides and each
 * client's copy.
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

import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.io.UiPlayerVisibility;
import org.test.advanced_text_display.network.UiTicker;
import org.test.advanced_text_display.network.payload.ClearUiPlayerOverrideS2CPayload;
import org.test.advanced_text_display.network.payload.OpenUiEditorS2CPayload;
import org.test.advanced_text_display.network.payload.PlayAnimationS2CPayload;
import org.test.advanced_text_display.network.payload.RemoveUiS2CPayload;
import org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload;

/**
 * Server commands for managing UI definitions and their visibility.
 */
public final class UiCommand {

    private UiCommand() {
    }

    /**
     * One root node carries the requires check, so method_9259(2) gates every branch. Where
     * targets are optional, they are a child node with its own executes: /ui animation play name
     * anim sends to the whole player list, and adding a selector narrows it. The hideOnF1 literal
     * hangs under show name, so the setting is reached as /ui show name hideOnF1 true. Hide or
     * show followed by targets takes the per-player path and leaves the stored definition
     * unchanged.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.<class_2168>method_9247("ui")
                .requires(source -> source.method_9259(2))
                .then(class_2170.<class_2168>method_9247("edit")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(UiCommand::suggestExistingNames)
                                .executes(ctx -> edit(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.<class_2168>method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> create(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.<class_2168>method_9247("remove")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(UiCommand::suggestExistingNames)
                                .executes(ctx -> remove(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.<class_2168>method_9247("animation")
                        .then(class_2170.<class_2168>method_9247("play")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .suggests(UiCommand::suggestExistingNames)
                                        .then(class_2170.method_9244("animation", StringArgumentType.word())
                                                .executes(ctx -> playAnimation(ctx.getSource(),
                                                        ctx.getSource().method_9211()
                                                                .method_3760().method_14571(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "animation")))
                                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                        .executes(ctx -> playAnimation(ctx.getSource(),
                                                                class_2186.method_9312(ctx, "targets"),
                                                                StringArgumentType.getString(ctx, "name"),
                                                                StringArgumentType.getString(ctx, "animation"))))))))
                .then(class_2170.<class_2168>method_9247("hide")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(UiCommand::suggestExistingNames)
                                .executes(ctx -> setHidden(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"),
                                        true))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> setHiddenForPlayers(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                class_2186.method_9312(ctx, "targets"),
                                                true)))))
                .then(class_2170.<class_2168>method_9247("show")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests(UiCommand::suggestExistingNames)
                                .executes(ctx -> setHidden(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"),
                                        false))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> setHiddenForPlayers(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                class_2186.method_9312(ctx, "targets"),
                                                false)))
                                .then(class_2170.<class_2168>method_9247("hideOnF1")
                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                .executes(ctx -> setHideOnF1(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        BoolArgumentType.getBool(ctx, "value")))))))
        );
    }

    /**
     * Offers the names of all stored UI definitions, read fresh on each request. The context
     * argument is not used.
     */
    private static CompletableFuture<Suggestions> suggestExistingNames(
            CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
        return class_2172.method_9264(
                UiDefinitionRepository.all().stream().map(UiDefinition::name),
                builder
        );
    }

    /**
     * The player is fetched first, so a non-player source fails with the declared exception even
     * when the name is unknown. The editor gets the stored definition serialised to JSON as is,
     * and no per-player state is sent or recorded.
     */
    private static int edit(class_2168 source, String name) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        return UiDefinitionRepository.get(name)
                .map(def -> {
                    ServerPlayNetworking.send(player, new OpenUiEditorS2CPayload(name, UiDefinitionStorage.toJson(def)));
                    source.method_9226(
                            () -> class_2561.method_43470("Opened editor for UI '" + name + "'"),
                            false);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470(
                            "No UI named '" + name + "' exists. Use /ui create " + name + " first."));
                    return 0;
                });
    }

    /**
     * The duplicate check comes before the player lookup, so an existing name is reported even
     * from a non-player source. The player is fetched before the empty definition is stored, so a
     * failure there stores nothing. The new definition goes only to the creator's editor, not to
     * other players.
     */
    private static int create(class_2168 source, String name) throws CommandSyntaxException {
        if (UiDefinitionRepository.exists(name)) {
            source.method_9213(class_2561.method_43470(
                    "A UI named '" + name + "' already exists. Use /ui edit " + name + " instead."));
            return 0;
        }
        class_3222 player = source.method_9207();
        UiDefinition definition = UiDefinition.empty(name);
        UiDefinitionRepository.put(definition);
        ServerPlayNetworking.send(player,
                new OpenUiEditorS2CPayload(name, UiDefinitionStorage.toJson(definition)));
        source.method_9226(
                () -> class_2561.method_43470("Created UI '" + name + "'"),
                false);
        return 1;
    }

    /**
     * Server state is cleaned before clients are told. The definition leaves the repository, the
     * ticker forgets the name and its per-player overrides are cleared. Only then is each listed
     * player sent the remove payload, whether or not that player had the UI shown.
     */
    private static int remove(class_2168 source, String name) {
        if (!UiDefinitionRepository.exists(name)) {
            source.method_9213(class_2561.method_43470("No UI named '" + name + "' exists"));
            return 0;
        }
        UiDefinitionRepository.remove(name);
        UiTicker.forget(name);
        UiPlayerVisibility.clearAll(name);
        // The player list is read at this moment, so only players listed now receive the remove
        // payload.
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            ServerPlayNetworking.send(player, new RemoveUiS2CPayload(name));
        }
        source.method_9226(
                () -> class_2561.method_43470("Removed UI '" + name + "'"),
                true);
        return 1;
    }

    /**
     * Matches the animation name case-insensitively against the definition's animations, so 'fade'
     * finds 'Fade', but the payload carries the name as typed. Without a selector the caller
     * passes the full player list, so with five players listed the feedback reads 'for 5
     * player(s)'.
     */
    private static int playAnimation(class_2168 source, Collection<class_3222> targets,
                                      String name, String animation) {
        return UiDefinitionRepository.get(name)
                .map(def -> {
                    boolean animationExists = def.animations().stream()
                            .anyMatch(a -> a.name().equalsIgnoreCase(animation));
                    if (!animationExists) {
                        source.method_9213(class_2561.method_43470(
                                "UI '" + name + "' has no animation named '" + animation + "'"));
                        return 0;
                    }

                    for (class_3222 target : targets) {
                        ServerPlayNetworking.send(target, new PlayAnimationS2CPayload(name, animation));
                    }
                    source.method_9226(
                            () -> class_2561.method_43470(
                                    "Played '" + animation + "' on UI '" + name + "' for "
                                            + targets.size() + " player(s)"),
                            true);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470("No UI named '" + name + "' exists"));
                    return 0;
                });
    }

    /**
     * Stores the updated copy, then sends it to each listed player through UiTicker.sendTo,
     * followed by a payload that clears that client's override. The server-side overrides for the
     * name are cleared after the loop. So if one player had been shown the UI with /ui show name
     * player, a later global hide hides it for that player too.
     */
    private static int setHidden(class_2168 source, String name, boolean hidden) {
        return UiDefinitionRepository.get(name)
                .map(def -> {
                    UiDefinition updated = def.withHidden(hidden);
                    UiDefinitionRepository.put(updated);
                    for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                        UiTicker.sendTo(player, updated);
                        ServerPlayNetworking.send(player, new ClearUiPlayerOverrideS2CPayload(name));
                    }
                    UiPlayerVisibility.clearAll(name);
                    source.method_9226(
                            () -> class_2561.method_43470(
                                    (hidden ? "Hid" : "Showed") + " UI '" + name + "'"),
                            true);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470("No UI named '" + name + "' exists"));
                    return 0;
                });
    }

    /**
     * Changes only the hideOnF1 flag and resends the definition to every listed player. Unlike
     * setHidden, it leaves per-player visibility overrides in place on both server and clients.
     */
    private static int setHideOnF1(class_2168 source, String name, boolean hideOnF1) {
        return UiDefinitionRepository.get(name)
                .map(def -> {
                    UiDefinition updated = def.withHideOnF1(hideOnF1);
                    UiDefinitionRepository.put(updated);
                    for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                        UiTicker.sendTo(player, updated);
                    }
                    source.method_9226(
                            () -> class_2561.method_43470(
                                    "UI '" + name + "' will " + (hideOnF1 ? "now" : "no longer") + " hide with F1"),
                            true);
                    return 1;
                })
                .orElseGet(() -> {
                    source.method_9213(class_2561.method_43470("No UI named '" + name + "' exists"));
                    return 0;
                });
    }

    /**
     * Checks only that the name exists, and the stored definition is not changed, so the global
     * hidden flag stays as it was. Each target gets an override keyed by the UI name and the value
     * from method_5667, plus a payload carrying the same hidden value to that target. The result
     * is the target count rather than 1, so three selected players return 3.
     */
    private static int setHiddenForPlayers(class_2168 source,
                                            String name, Collection<class_3222> targets, boolean hidden) {
        if (!UiDefinitionRepository.exists(name)) {
            source.method_9213(class_2561.method_43470("No UI named '" + name + "' exists"));
            return 0;
        }
        for (class_3222 target : targets) {
            UiPlayerVisibility.setOverrideFor(name, target.method_5667(), hidden);
            ServerPlayNetworking.send(target, new SetUiPlayerHiddenS2CPayload(name, hidden));
        }
        source.method_9226(
                () -> class_2561.method_43470(
                        (hidden ? "Hid" : "Showed") + " UI '" + name + "' for "
                                + targets.size() + " player(s)"),
                true);
        return targets.size();
    }

}
