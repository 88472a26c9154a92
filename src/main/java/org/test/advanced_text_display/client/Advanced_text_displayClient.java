/*
 * Client-only startup that initialises pending-screen handling, registers handlers for clientbound
 * packets, adds a debug client command and a HUD render callback, and empties per-connection
 * caches when the client disconnects.
 */
package org.test.advanced_text_display.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.test.advanced_text_display.client.debug.DebugGuiCommand;
import org.test.advanced_text_display.client.hud.UiHudElement;
import org.test.advanced_text_display.client.hud.UiOverlayState;
import org.test.advanced_text_display.client.network.ClientPacketHandlers;
import org.test.advanced_text_display.client.screen.ModelRenderCache;
import org.test.advanced_text_display.client.screen.PendingScreen;

@Environment(EnvType.CLIENT)
public class Advanced_text_displayClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		PendingScreen.init();

		// Register the clientbound packet handlers.
		ClientPacketHandlers.register();

		// The debug command is registered through the client command dispatcher, so it is handled
		// on the client and never sent to the server.
		ClientCommandRegistrationCallback.EVENT.register(DebugGuiCommand::register);

		// One shared instance is registered, and Fabric calls it on every HUD render.
		HudRenderCallback.EVENT.register(new UiHudElement());

		// Clear the UI overlay state and cached models on disconnect.
		ClientPlayConnectionEvents.DISCONNECT
				.register((handler, client) -> {
					// Clearing on disconnect keeps overlays and models from one server out of the
					// next session.
					UiOverlayState.clear();
					ModelRenderCache.clear();
				});
	}
}
