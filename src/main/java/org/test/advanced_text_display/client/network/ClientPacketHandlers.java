/*
 * Registers one global client receiver per server-to-client payload type, routing each to screen
 * handling, the overlay store or the sprite cache. JSON-carrying payloads are parsed first; open
 * requests log an error on a parse failure, while refresh and sync drop it silently. Screens are
 * opened through PendingScreen suppliers, whereas close, refresh and animation payloads act on the
 * current screen only when it is an AdvancedGuiScreen. Overlay payloads mutate UiOverlayState,
 * which the HUD renderer reads on every frame.
 */
package org.test.advanced_text_display.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.client.hud.UiHudElement;
import org.test.advanced_text_display.client.hud.UiOverlayState;
import org.test.advanced_text_display.client.screen.AdvancedGuiScreen;
import org.test.advanced_text_display.client.screen.EditTarget;
import org.test.advanced_text_display.client.screen.GuiScreenMode;
import org.test.advanced_text_display.client.screen.PendingScreen;
import org.test.advanced_text_display.client.screen.SpriteTextureCache;
import org.test.advanced_text_display.client.screen.UiEditorSupport;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.network.payload.ClearUiPlayerOverrideS2CPayload;
import org.test.advanced_text_display.network.payload.CloseGuiS2CPayload;
import org.test.advanced_text_display.network.payload.OpenGuiS2CPayload;
import org.test.advanced_text_display.network.payload.OpenUiEditorS2CPayload;
import org.test.advanced_text_display.network.payload.PlayAnimationS2CPayload;
import org.test.advanced_text_display.network.payload.RefreshGuiDefinitionS2CPayload;
import org.test.advanced_text_display.network.payload.RemoveUiS2CPayload;
import org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload;
import org.test.advanced_text_display.network.payload.SpriteBytesS2CPayload;
import org.test.advanced_text_display.network.payload.SpriteListS2CPayload;
import org.test.advanced_text_display.network.payload.SyncUiS2CPayload;

@Environment(EnvType.CLIENT)
public final class ClientPacketHandlers {

    private ClientPacketHandlers() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(OpenGuiS2CPayload.TYPE, (payload, context) ->
                DefinitionStorage.fromJson(payload.definitionJson()).ifPresentOrElse(definition -> {
                            // The editMode flag alone picks the mode, and canClose is forwarded
                            // unchanged to the screen.
                            GuiScreenMode mode = payload.editMode() ? GuiScreenMode.EDIT : GuiScreenMode.PLAY;
                            PendingScreen.open(() -> new AdvancedGuiScreen(definition, mode, payload.canClose()));
                        }, () -> Advanced_text_display.LOGGER.error(
                                "Received an unparsable GUI definition for '{}'", payload.guiName())
                )
        );

        ClientPlayNetworking.registerGlobalReceiver(CloseGuiS2CPayload.TYPE, (payload, context) -> {
            class_437 currentScreen = class_310.method_1551().field_1755;
            // Closes only when the current screen is an AdvancedGuiScreen whose name matches; a
            // close for another GUI name leaves the open screen untouched.
            if (currentScreen instanceof AdvancedGuiScreen screen && screen.guiName().equals(payload.guiName())) {
                // Setting the screen to null is done through the context's client, while the check
                // above reads the screen from method_1551().
                context.client().method_1507(null);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(RefreshGuiDefinitionS2CPayload.TYPE, (payload, context) -> {
            class_437 currentScreen = class_310.method_1551().field_1755;
            if (currentScreen instanceof AdvancedGuiScreen screen && screen.guiName().equals(payload.guiName())) {
                // Refresh needs the same name match as close; if the JSON fails to parse, the
                // screen keeps its current definition and nothing is logged.
                DefinitionStorage.fromJson(payload.definitionJson()).ifPresent(screen::applyLiveRefresh);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(SpriteBytesS2CPayload.TYPE, (payload, context) -> {
            // Hands the raw image bytes to the cache keyed by their hash; no decoding happens
            // here.
            SpriteTextureCache.onBytesReceived(payload.hash(), payload.imageBytes());
        });

        // Opens an edit-mode screen on the wrapped form of the UI definition, also passing
        // EditTarget.UI and the unwrapped definition so the screen has both.
        ClientPlayNetworking.registerGlobalReceiver(OpenUiEditorS2CPayload.TYPE, (payload, context) ->
                UiDefinitionStorage.fromJson(payload.definitionJson()).ifPresentOrElse(
                        definition -> PendingScreen.open(() -> new AdvancedGuiScreen(
                                UiEditorSupport.wrap(definition),
                                GuiScreenMode.EDIT,
                                true,
                                EditTarget.UI,
                                definition
                        )),
                        () -> Advanced_text_display.LOGGER.error(
                                "Received an unparsable UI definition for '{}'", payload.uiName())
                )
        );

        // A parsed definition replaces any stored one with the same name and registers its sprite
        // frames; unparsable JSON is dropped without a log entry.
        ClientPlayNetworking.registerGlobalReceiver(SyncUiS2CPayload.TYPE, (payload, context) ->
                UiDefinitionStorage.fromJson(payload.definitionJson()).ifPresent(UiOverlayState::put)
        );

        // Removal also drops the player's override and the HUD animation runtime kept under that
        // name.
        ClientPlayNetworking.registerGlobalReceiver(RemoveUiS2CPayload.TYPE, (payload, context) ->
                UiOverlayState.remove(payload.uiName())
        );

        // Stores the per-player override, which takes precedence over the definition's hidden flag
        // when the HUD decides visibility.
        ClientPlayNetworking.registerGlobalReceiver(SetUiPlayerHiddenS2CPayload.TYPE, (payload, context) ->
                UiOverlayState.setOverrideForMe(payload.uiName(), payload.hidden())
        );

        // Once cleared, the definition's own hidden flag applies again.
        ClientPlayNetworking.registerGlobalReceiver(ClearUiPlayerOverrideS2CPayload.TYPE, (payload, context) ->
                UiOverlayState.clearOverrideForMe(payload.uiName())
        );

        ClientPlayNetworking.registerGlobalReceiver(PlayAnimationS2CPayload.TYPE, (payload, context) -> {
            // Drive the HUD overlay directly...
            UiHudElement.playAnimation(payload.definitionName(), payload.animationName());
            // ...and any currently open AdvancedGuiScreen too.
            class_437 currentScreen = class_310.method_1551().field_1755;
            // Unlike close and refresh, the screen is not matched by name here; it receives the
            // definition name and decides itself, and the HUD call above simply returns false when
            // no overlay has that name.
            if (currentScreen instanceof AdvancedGuiScreen screen) {
                screen.playAnimationByName(payload.definitionName(), payload.animationName());
            }
        });

        // Server tells us which sprite hashes it has.
        ClientPlayNetworking.registerGlobalReceiver(
                SpriteListS2CPayload.TYPE,
                (payload, context) -> SpriteTextureCache.setKnownHashes(payload.hashes())
        );
    }
}
