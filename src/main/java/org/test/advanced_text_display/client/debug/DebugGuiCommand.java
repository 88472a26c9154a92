/*
 * Registers a client-side command that opens a test GUI built in code, in play mode for the bare
 * command and in edit mode for its "edit" subcommand. Both executors build a fresh definition and
 * hand PendingScreen a supplier rather than a constructed screen. Each element gets a random UUID
 * id, so ids differ on every invocation.
 */
package org.test.advanced_text_display.client.debug;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_7157;

import org.test.advanced_text_display.client.screen.AdvancedGuiScreen;
import org.test.advanced_text_display.client.screen.GuiScreenMode;
import org.test.advanced_text_display.client.screen.PendingScreen;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.TextAlign;
import org.test.advanced_text_display.data.element.TextElement;

@Environment(EnvType.CLIENT)
public final class DebugGuiCommand {

    private DebugGuiCommand() {
    }

    /**
     * Adds the literal "atd_debug_gui" with its own executor and a nested literal "edit" with a
     * separate one, so both "/atd_debug_gui" and "/atd_debug_gui edit" resolve; registryAccess is
     * not read here.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess) {
        dispatcher.register(
                ClientCommandManager.literal("atd_debug_gui")
                        .executes(ctx -> {
                            // The supplier means testDefinition() and the screen are built only
                            // when PendingScreen invokes it; true fills the same constructor slot
                            // that the open-GUI packet handler fills from payload.canClose(), and
                            // returning 1 reports one success to Brigadier.
                            PendingScreen.open(() -> new AdvancedGuiScreen(testDefinition(), GuiScreenMode.PLAY, true));
                            return 1;
                        })
                        .then(ClientCommandManager.literal("edit")
                                .executes(ctx -> {
                                    PendingScreen.open(() -> new AdvancedGuiScreen(testDefinition(), GuiScreenMode.EDIT, true));
                                    return 1;
                                }))
        );
    }

    /**
     * Produces a definition named "atd_debug_test" holding a text element anchored TOP_CENTER and
     * a button anchored BOTTOM_RIGHT; the button's offsets are negative relative to that anchor,
     * while the text's are zero and positive.
     */
    private static GuiDefinition testDefinition() {
        TextElement text = new TextElement(
                UUID.randomUUID().toString(),
                new RelativeRect(AnchorPoint.TOP_CENTER, 0.0f, 0.08f, 0.6f, 0.35f),
                Optional.of(new ColorRGBA(0xFF, 0xFF, 0xFF, 0xC8)),
                "\"This is a long test string meant to exercise automatic word-wrapping inside a Text element - resize the window or change GUI Scale to confirm this box reflows instead of staying pinned to fixed pixel coordinates.\"",
                "",
                1.3f,
                TextAlign.LEFT,
                0,
                0,
                Optional.empty(),
                Optional.empty(),
                false,
                0f
        );

        // The label and the "say ..." string are separate arguments, so the button carries a
        // command-style string next to its displayed text, with scale 1.0f against the text
        // element's 1.3f.
        ButtonElement button = new ButtonElement(
                UUID.randomUUID().toString(),
                new RelativeRect(AnchorPoint.BOTTOM_RIGHT, -0.05f, -0.06f, 0.22f, 0.09f),
                Optional.empty(),
                Optional.empty(),
                Optional.of(ColorRGBA.WHITE),
                "\"Click Me\"",
                "say Advanced Text Display debug button clicked",
                Optional.empty(),
                1.0f,
                0,
                Optional.empty(),
                Optional.empty(),
                false,
                0f
        );

        // Elements are listed text first, then button, and the panel colour slot gets the shared
        // DEFAULT_PANEL value that the HUD renderer also passes when drawing.
        return new GuiDefinition(
                "atd_debug_test",
                List.of(text, button),
                Optional.empty(),
                ColorRGBA.DEFAULT_PANEL,
                List.of(),
                List.of()
        );
    }
}
