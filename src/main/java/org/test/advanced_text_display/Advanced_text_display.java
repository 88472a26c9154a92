package org.test.advanced_text_display;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.test.advanced_text_display.io.AtdPaths;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionRepository;

/**
 * Main entrypoint. It registers the lifecycle, command, network, tick and connection hooks.
 */
public class Advanced_text_display implements ModInitializer {
	public static final String MOD_ID = "advanced_text_display";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Remember the server, then load saved GUI and UI definitions and the
		// per-player UI visibility overrides.
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// The server is handed to AtdPaths before any repository loads. Keep this order.
			AtdPaths.setServer(server);
			DefinitionRepository.loadFromDisk();
			UiDefinitionRepository.loadFromDisk();
			org.test.advanced_text_display.io.UiPlayerVisibility.loadFromDisk();
		});

		// Register the GUI and UI commands.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			org.test.advanced_text_display.command.GuiCommand.register(dispatcher);
			org.test.advanced_text_display.command.UiCommand.register(dispatcher);
		});

		// Register the packet types and serverbound handlers.
		org.test.advanced_text_display.network.ModPackets.registerCommon();
		// This runs after ModPackets.registerCommon() so the payload types are registered before
		// the handlers that receive them.
		org.test.advanced_text_display.network.ServerPacketHandlers.register();

		// Tick UI and GUI state at the end of every server tick.
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
				.END_SERVER_TICK.register(org.test.advanced_text_display.network.UiTicker::tick);
		// Both tickers run at END_SERVER_TICK. UiTicker is registered first, so it is invoked
		// first within a tick.
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
				.END_SERVER_TICK.register(org.test.advanced_text_display.network.GuiTicker::tick);

		// Send every UI definition and the player's visibility overrides when they join.
		net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			for (org.test.advanced_text_display.data.UiDefinition def : org.test.advanced_text_display.io.UiDefinitionRepository
					.all()) {
				// Each definition is sent before its visibility packet. A hidden override is
				// checked before a shown one and wins if both are set. When neither is set, no
				// visibility packet is sent.
				org.test.advanced_text_display.network.UiTicker.sendTo(handler.method_32311(), def);
				if (org.test.advanced_text_display.io.UiPlayerVisibility.isHiddenFor(def.name(), handler.method_32311().method_5667())) {
					net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(handler.method_32311(),
							new org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload(def.name(), true));
				} else if (org.test.advanced_text_display.io.UiPlayerVisibility.isShownFor(def.name(),
						handler.method_32311().method_5667())) {
					net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(handler.method_32311(),
							new org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload(def.name(), false));
				}
			}
		});

		// Forget the disconnected player's open GUI and tick state.
		net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// The same method_5667() value that keyed the tickers is passed to both forget calls,
			// so no per-connection state outlives the disconnect.
			org.test.advanced_text_display.network.OpenGuiTracker
					.markClosed(handler.method_32311());
			org.test.advanced_text_display.network.GuiTicker.forget(handler.method_32311().method_5667());
			org.test.advanced_text_display.network.UiTicker.forget(handler.method_32311().method_5667());
		});
	}
}
