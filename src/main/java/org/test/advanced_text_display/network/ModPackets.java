/*
 * Registers every play-phase payload type with Fabric's PayloadTypeRegistry, split between the
 * server-to-client (playS2C) and client-to-server (playC2S) directions. Payloads carrying
 * definition JSON or image bytes go through registerLarge with one of the size ceilings declared
 * below, and the rest use the default register. This has to run before ServerPlayNetworking
 * receivers are registered or any of these payloads is sent, since Fabric needs a payload type
 * registered before it can encode, decode or receive it.
 */
package org.test.advanced_text_display.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.test.advanced_text_display.network.payload.ButtonClickC2SPayload;
import org.test.advanced_text_display.network.payload.ClearUiPlayerOverrideS2CPayload;
import org.test.advanced_text_display.network.payload.CloseGuiS2CPayload;
import org.test.advanced_text_display.network.payload.OpenGuiS2CPayload;
import org.test.advanced_text_display.network.payload.OpenUiEditorS2CPayload;
import org.test.advanced_text_display.network.payload.PlayAnimationS2CPayload;
import org.test.advanced_text_display.network.payload.RefreshGuiDefinitionS2CPayload;
import org.test.advanced_text_display.network.payload.RemoveUiS2CPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteC2SPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteListC2SPayload;
import org.test.advanced_text_display.network.payload.SaveGuiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SaveUiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload;
import org.test.advanced_text_display.network.payload.SpriteBytesS2CPayload;
import org.test.advanced_text_display.network.payload.SpriteListS2CPayload;
import org.test.advanced_text_display.network.payload.SubmitTextfieldC2SPayload;
import org.test.advanced_text_display.network.payload.SyncUiS2CPayload;
import org.test.advanced_text_display.network.payload.UploadSpriteC2SPayload;

/**
 * Registers the Advanced Text Display networking payload types.
 */
public final class ModPackets {

    /**
     * 1 << 21 is 2,097,152 bytes, the ceiling given to every registerLarge call that carries JSON,
     * including the sprite list.
     */
    public static final int MAX_DEFINITION_JSON_LENGTH = 1 << 21; // 2 MiB
    /**
     * 1 << 23 is 8,388,608 bytes, used for raw sprite images in both directions: uploads and
     * SpriteBytes replies.
     */
    public static final int MAX_SPRITE_BYTES = 1 << 23; // 8 MiB
    public static final int MAX_NAME_LENGTH = 256;
    public static final int MAX_TEXTFIELD_VALUE_LENGTH = 4096;

    private ModPackets() {
    }

    /**
     * Each payload type is registered once per direction. A type that both sides send would need a
     * playS2C and a playC2S entry.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.playS2C().register(PlayAnimationS2CPayload.TYPE, PlayAnimationS2CPayload.STREAM_CODEC);
        // Opening and refreshing a GUI both ship a full definition as JSON, so both share the
        // large JSON ceiling.
        PayloadTypeRegistry.playS2C().registerLarge(OpenGuiS2CPayload.TYPE, OpenGuiS2CPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);
        PayloadTypeRegistry.playS2C().registerLarge(RefreshGuiDefinitionS2CPayload.TYPE, RefreshGuiDefinitionS2CPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);
        PayloadTypeRegistry.playS2C().register(CloseGuiS2CPayload.TYPE, CloseGuiS2CPayload.STREAM_CODEC);

        // Client-to-server types start here. Only the save and upload payloads get raised limits.
        PayloadTypeRegistry.playC2S().register(ButtonClickC2SPayload.TYPE, ButtonClickC2SPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().registerLarge(SaveGuiDefinitionC2SPayload.TYPE, SaveGuiDefinitionC2SPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);
        PayloadTypeRegistry.playC2S().registerLarge(UploadSpriteC2SPayload.TYPE, UploadSpriteC2SPayload.STREAM_CODEC, MAX_SPRITE_BYTES);
        PayloadTypeRegistry.playC2S().register(RequestSpriteC2SPayload.TYPE, RequestSpriteC2SPayload.STREAM_CODEC);
        // Sprite bytes are sent back in the server-to-client direction under the same 8 MiB
        // ceiling as uploads, so any stored sprite can be returned.
        PayloadTypeRegistry.playS2C().registerLarge(SpriteBytesS2CPayload.TYPE, SpriteBytesS2CPayload.STREAM_CODEC, MAX_SPRITE_BYTES);
        PayloadTypeRegistry.playC2S().register(SubmitTextfieldC2SPayload.TYPE, SubmitTextfieldC2SPayload.STREAM_CODEC);

        // The UI editor payloads carry whole UI definitions in both directions and so also use the
        // JSON ceiling.
        PayloadTypeRegistry.playS2C().registerLarge(OpenUiEditorS2CPayload.TYPE, OpenUiEditorS2CPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);
        PayloadTypeRegistry.playC2S().registerLarge(SaveUiDefinitionC2SPayload.TYPE, SaveUiDefinitionC2SPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);
        PayloadTypeRegistry.playS2C().registerLarge(SyncUiS2CPayload.TYPE, SyncUiS2CPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);
        PayloadTypeRegistry.playS2C().register(RemoveUiS2CPayload.TYPE, RemoveUiS2CPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SetUiPlayerHiddenS2CPayload.TYPE, SetUiPlayerHiddenS2CPayload.STREAM_CODEC);

        PayloadTypeRegistry.playC2S().register(RequestSpriteListC2SPayload.TYPE, RequestSpriteListC2SPayload.STREAM_CODEC);
        // The sprite list can grow with the number of stored sprites, so it is registered as a
        // large payload.
        PayloadTypeRegistry.playS2C().registerLarge(SpriteListS2CPayload.TYPE, SpriteListS2CPayload.STREAM_CODEC, MAX_DEFINITION_JSON_LENGTH);

        PayloadTypeRegistry.playS2C().register(ClearUiPlayerOverrideS2CPayload.TYPE, ClearUiPlayerOverrideS2CPayload.STREAM_CODEC);
    }
}
