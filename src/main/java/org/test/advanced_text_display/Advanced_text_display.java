package org.test.advanced_text_display;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.test.advanced_text_display.command.GuiCommand;
import org.test.advanced_text_display.command.UiCommand;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.io.AtdPaths;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.io.UiPlayerVisibility;
import org.test.advanced_text_display.network.GuiTicker;
import org.test.advanced_text_display.network.ModPackets;
import org.test.advanced_text_display.network.OpenGuiTracker;
import org.test.advanced_text_display.network.ServerPacketHandlers;
import org.test.advanced_text_display.network.UiTicker;
import org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload;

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
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// The server is handed to AtdPaths before any repository loads. Keep this order.
			AtdPaths.setServer(server);
			DefinitionRepository.loadFromDisk();
			UiDefinitionRepository.loadFromDisk();
			UiPlayerVisibility.loadFromDisk();
		});

		// Register the GUI and UI commands.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			GuiCommand.register(dispatcher);
			UiCommand.register(dispatcher);
		});

		// Register the packet types and serverbound handlers.
		ModPackets.registerCommon();
		// This runs after ModPackets.registerCommon() so the payload types are registered before
		// the handlers that receive them.
		ServerPacketHandlers.register();

		// Tick UI and GUI state at the end of every server tick.
		ServerTickEvents.END_SERVER_TICK.register(UiTicker::tick);
		// Both tickers run at END_SERVER_TICK. UiTicker is registered first, so it is invoked
		// first within a tick.
		ServerTickEvents.END_SERVER_TICK.register(GuiTicker::tick);

		// Send every UI definition and the player's visibility overrides when they join.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			for (UiDefinition def : UiDefinitionRepository.all()) {
				// Each definition is sent before its visibility packet. A hidden override is
				// checked before a shown one and wins if both are set. When neither is set, no
				// visibility packet is sent.
				UiTicker.sendTo(handler.method_32311(), def);
				if (UiPlayerVisibility.isHiddenFor(def.name(), handler.method_32311().method_5667())) {
					ServerPlayNetworking.send(handler.method_32311(),
							new SetUiPlayerHiddenS2CPayload(def.name(), true));
				} else if (UiPlayerVisibility.isShownFor(def.name(),
						handler.method_32311().method_5667())) {
					ServerPlayNetworking.send(handler.method_32311(),
							new SetUiPlayerHiddenS2CPayload(def.name(), false));
				}
			}
		});

		// Forget the disconnected player's open GUI and tick state.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// The same method_5667() value that keyed the tickers is passed to both forget calls,
			// so no per-connection state outlives the disconnect.
			OpenGuiTracker.markClosed(handler.method_32311());
			GuiTicker.forget(handler.method_32311().method_5667());
			UiTicker.forget(handler.method_32311().method_5667());
		});
	}
}
