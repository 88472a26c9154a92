/*
 * Registers the server-side receivers for every client-to-server payload, each re-checking the
 * sender against server state before acting. Clicks and textfield or slider submissions count only
 * when OpenGuiTracker shows that GUI open in play mode, and GUI saves only when it is open in edit
 * mode. The element is always looked up in the stored definition from DefinitionRepository.
 * Submitted values are written to command storage or a scoreboard first, and the bound command
 * runs through ElevatedCommandExecutor only after that write succeeds. Needs the payload types
 * from ModPackets.registerCommon registered first.
 */
package org.test.advanced_text_display.network;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_266;
import net.minecraft.class_3222;
import net.minecraft.class_4565;
import net.minecraft.server.MinecraftServer;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.io.SpriteStorage;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.network.payload.ButtonClickC2SPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteC2SPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteListC2SPayload;
import org.test.advanced_text_display.network.payload.SaveGuiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SaveUiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SpriteBytesS2CPayload;
import org.test.advanced_text_display.network.payload.SpriteListS2CPayload;
import org.test.advanced_text_display.network.payload.SubmitTextfieldC2SPayload;
import org.test.advanced_text_display.network.payload.UploadSpriteC2SPayload;
import org.test.advanced_text_display.permission.ElevatedCommandExecutor;

/**
 * Registers all C2S packet receivers. Permission checks are done here rather than
 * trusting the sending client's menu state: a button click is only executed if the
 * sender actually has that GUI open in play mode according to {@link OpenGuiTracker},
 * and sprite uploads require permission level 2.
 */
public final class ServerPacketHandlers {

    private ServerPacketHandlers() {
    }

    /**
     * Every receiver returns silently when a check fails, so the client gets no error reply.
     */
    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(ButtonClickC2SPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            // Both the play-mode flag and the GUI name must match. A player with no tracked GUI
            // maps to false, so a click for a GUI opened in the editor, or never opened, is
            // dropped.
            boolean openInPlayMode = OpenGuiTracker.get(player)
                    .map(open -> !open.editMode() && open.guiName().equals(payload.guiName()))
                    .orElse(false);
            if (!openInPlayMode) {
                return;
            }

            // The command comes from the stored definition by element id, so only commands already
            // bound in that GUI can run. An unknown GUI name or element id does nothing.
            DefinitionRepository.get(payload.guiName())
                    .flatMap(definition -> findClickCommand(definition.elements(), payload.elementId()))
                    .ifPresent(command -> ElevatedCommandExecutor.runAsElevated(player, command));
        });

        ServerPlayNetworking.registerGlobalReceiver(SaveGuiDefinitionC2SPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            // Saving requires permission level 2, checked before the JSON is parsed.
            if (!player.method_64475(2)) {
                return;
            }

            // Malformed JSON gives an empty Optional and is ignored. The edit-mode check uses the
            // name inside the parsed definition, so a save can only replace the GUI this player
            // has open in the editor.
            DefinitionStorage.fromJson(payload.definitionJson()).ifPresent(definition -> {
                boolean openInEditMode = OpenGuiTracker.get(player)
                        .map(open -> open.editMode() && open.guiName().equals(definition.name()))
                        .orElse(false);
                if (openInEditMode) {
                    DefinitionRepository.put(definition);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(UploadSpriteC2SPayload.TYPE, (payload, context) -> {
            if (!context.player().method_64475(2)) {
                return;
            }

            // The hash is recomputed from the received bytes and must equal the claimed one, so
            // each file is stored under the hash of its own content.
            String actualHash = SpriteStorage.hashOf(payload.imageBytes());
            if (!actualHash.equals(payload.hash())) {
                Advanced_text_display.LOGGER.warn("Sprite upload from {} had a hash mismatch, ignoring", context.player().method_7334().getName());
                return;
            }

            // Identical content hashes to the same key, so re-uploading an existing sprite skips
            // the write.
            if (!SpriteStorage.has(actualHash)) {
                SpriteStorage.save(actualHash, payload.imageBytes());
            }
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestSpriteC2SPayload.TYPE, (payload, context) -> {
            // When nothing is stored under the requested hash, no reply is sent.
            SpriteStorage.load(payload.hash()).ifPresent(bytes -> {
                ServerPlayNetworking.send(context.player(), new SpriteBytesS2CPayload(payload.hash(), bytes));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestSpriteListC2SPayload.TYPE, (payload, context) -> {
            if (!context.player().method_64475(2)) {
                return;
            }
            ServerPlayNetworking.send(context.player(), new SpriteListS2CPayload(SpriteStorage.listAll()));
        });

        ServerPlayNetworking.registerGlobalReceiver(SubmitTextfieldC2SPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            // Same play-mode gate as button clicks.
            boolean openInPlayMode = OpenGuiTracker.get(player)
                    .map(open -> !open.editMode() && open.guiName().equals(payload.guiName()))
                    .orElse(false);
            if (!openInPlayMode) {
                return;
            }

            // findSubmittable only returns textfield or slider elements, so the two instanceof
            // branches cover every result. In both, the submit command runs only when the value
            // write returned true.
            DefinitionRepository.get(payload.guiName())
                    .flatMap(definition -> findSubmittable(definition.elements(), payload.elementId()))
                    .ifPresent(element -> {
                        if (element instanceof TextfieldElement textfield) {
                            if (writeToStorage(context.server(), textfield, payload.rawValue())) {
                                ElevatedCommandExecutor.runAsElevated(player, textfield.submitCommand());
                            }
                        } else if (element instanceof SliderElement slider) {
                            if (writeSliderValue(context.server(), slider, payload.rawValue(), player)) {
                                ElevatedCommandExecutor.runAsElevated(player, slider.submitCommand());
                            }
                        }
                    });
        });

        ServerPlayNetworking.registerGlobalReceiver(SaveUiDefinitionC2SPayload.TYPE, (payload, context) -> {
            // UI saves need permission level 2, and no open-editor state is consulted.
            if (!context.player().method_64475(2)) {
                return;
            }
            UiDefinitionStorage.fromJson(payload.definitionJson()).ifPresent(ui -> {
                UiDefinitionRepository.put(ui);
                // The saved definition is pushed to every connected player, the sender included,
                // right after it is stored.
                for (class_3222 other : context.server().method_3760().method_14571()) {
                    UiTicker.sendTo(other, ui);
                }
            });
        });
    }

    /** Searches for any button/text element with the given id, regardless of its position/visibility flags. */
    private static Optional<String> findClickCommand(Iterable<GuiElement> elements, String elementId) {
        // Elements are scanned in list order, and the first button or text element with a matching
        // id wins, so duplicate ids resolve to the earliest one.
        for (GuiElement element : elements) {
            if (element instanceof ButtonElement button && button.id().equals(elementId)) {
                return Optional.of(button.boundCommand());
            }
            if (element instanceof TextElement text && text.id().equals(elementId)) {
                return Optional.of(text.boundCommand());
            }
        }
        return Optional.empty();
    }

    private static Optional<GuiElement> findSubmittable(Iterable<GuiElement> elements, String elementId) {
        for (GuiElement element : elements) {
            // An element of any other kind with the same id is skipped, so it can never be
            // submitted to.
            if (element.id().equals(elementId) && (element instanceof TextfieldElement || element instanceof SliderElement)) {
                return Optional.of(element);
            }
        }
        return Optional.empty();
    }

    /**
     * Writes the slider's submitted position back to its configured target — to the
     * submitting player's score in the configured objective when a slider scoreboard
     * binding is set (skipping the target NBT path entirely), or to the element's
     * configured NBT storage path otherwise.
     * Returns false when a scoreboard binding is set but the objective doesn't exist, or
     * when the value can't be parsed, so no misleading command is run on the caller's behalf.
     */
    private static boolean writeSliderValue(MinecraftServer server, SliderElement slider, String rawValue, class_3222 player) {
        // Numbers are parsed from the trimmed text, but the STRING case below stores rawValue with
        // its whitespace.
        String trimmed = rawValue.trim();
        // A non-blank objective name switches the slider to scoreboard mode, and the NBT target is
        // ignored.
        if (!slider.scoreboardObjective().isBlank()) {
            class_266 objective = server.method_3845().method_1170(slider.scoreboardObjective());
            if (objective == null) {
                return false;
            }
            try {
                // The text is parsed as a float and rounded: "3.6" sets 4, and "-2.5" sets -2
                // because Math.round rounds halves upward.
                server.method_3845().method_1180(player, objective).method_55410(Math.round(Float.parseFloat(trimmed)));
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        class_4565 storage = server.method_22827();
        // The compound at the target storage is read, one key is set under targetPath and the
        // compound is written back, so the other keys stored there remain.
        class_2487 root = storage.method_22546(slider.targetStorage()).method_10553();

        try {
            switch (slider.valueType()) {
                case STRING -> root.method_10582(slider.targetPath(), rawValue);
                // Slider positions may arrive as decimals, so INT rounds instead of using
                // Integer.parseInt: "7.5" stores 8.
                case INT -> root.method_10569(slider.targetPath(), Math.round(Float.parseFloat(trimmed)));
                case DOUBLE -> root.method_10549(slider.targetPath(), Double.parseDouble(trimmed));
                // Any nonzero number counts as true: "0" and "0.0" store false, and "0.25" stores
                // true.
                case BOOLEAN -> root.method_10556(slider.targetPath(), Float.parseFloat(trimmed) != 0.0f);
                // Any other value type sets no key, yet the root is still written back and true is
                // returned.
                default -> {
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }

        // Reached only after parsing succeeded. A NumberFormatException above returns false before
        // storage is touched.
        storage.method_22547(slider.targetStorage(), root);
        return true;
    }

    /**
     * Parses a textfield's raw input into its configured value type and writes it back to
     * the element's configured command storage under its target path, preserving the
     * other keys already in that storage.
     * Returns false when the input can't be parsed as the declared type — in that case
     * nothing is written and the caller should not run the submit command either.
     */
    private static boolean writeToStorage(MinecraftServer server, TextfieldElement textfield, String rawValue) {
        class_4565 storage = server.method_22827();
        // Same read, set one key, write back pattern as the slider path.
        class_2487 root = storage.method_22546(textfield.targetStorage()).method_10553();
        String trimmed = rawValue.trim();

        switch (textfield.valueType()) {
            case STRING -> root.method_10582(textfield.targetPath(), rawValue);
            case INT -> {
                try {
                    // Unlike the slider path, INT needs a whole number: "12" stores 12, while
                    // "12.0" throws and returns false.
                    root.method_10569(textfield.targetPath(), Integer.parseInt(trimmed));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            case DOUBLE -> {
                try {
                    root.method_10549(textfield.targetPath(), Double.parseDouble(trimmed));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            // Boolean.parseBoolean never throws. Only "true", in any letter case, stores true, and
            // anything else, such as "1" or "yes", stores false.
            case BOOLEAN -> root.method_10556(textfield.targetPath(), Boolean.parseBoolean(trimmed));
            default -> {
            }
        }

        // Reached only when no parse failed, so a rejected value leaves storage as it was.
        storage.method_22547(textfield.targetStorage(), root);
        return true;
    }
}
