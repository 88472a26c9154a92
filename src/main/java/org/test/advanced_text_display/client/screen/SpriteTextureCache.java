/*
 * Keeps client-side sprite images, keyed by hash, that are fetched from the server. textureFor
 * returns a registered class_2960, or on the first miss sends a RequestSpriteC2SPayload. register
 * decodes received bytes into a class_1043 and registers it under
 * advanced_text_display:dynamic_sprite/<hash>. Frame data for animated sprites and the list of
 * known hashes are kept alongside. The maps are concurrent, and knownHashes is a volatile list
 * that is only ever swapped whole.
 */
package org.test.advanced_text_display.client.screen;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.data.element.FrameStep;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.network.payload.RequestSpriteC2SPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteListC2SPayload;

@Environment(EnvType.CLIENT)
public final class SpriteTextureCache {
    /**
     * Maps each hash to its registered texture id. Only successful decodes are stored.
     */
    private static final Map<String, class_2960> REGISTERED = new ConcurrentHashMap<>();
    /**
     * Hashes already requested. Nothing removes them, so a hash whose bytes failed to decode is
     * never requested again.
     */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    private static final Map<String, FrameInfo> FRAMES = new ConcurrentHashMap<>();

    @Environment(EnvType.CLIENT)
    public record FrameInfo(int frameCount, List<FrameStep> sequence) {
    }

    private SpriteTextureCache() {
    }

    public static void rememberFrames(String hash, int frameCount, List<FrameStep> sequence) {
        // Single-frame sprites and empty sequences are not stored, so framesFor returns empty for
        // them. The sequence is copied, so later changes to the caller's list do not reach the
        // cache.
        if (hash == null || frameCount <= 1 || sequence.isEmpty()) {
            return;
        }
        FRAMES.put(hash, new FrameInfo(frameCount, List.copyOf(sequence)));
    }

    public static void rememberFramesFrom(List<GuiElement> elements) {
        for (GuiElement element : elements) {
            // Elements that are not sprites, and sprites with no hash, are skipped.
            if (!(element instanceof SpriteElement sprite)) continue;
            sprite.spriteHash().ifPresent(hash -> rememberFrames(hash, sprite.frameCount(), sprite.sequence()));
        }
    }

    public static Optional<FrameInfo> framesFor(String hash) {
        return Optional.ofNullable(FRAMES.get(hash));
    }

    /**
     * Starts empty and is only replaced whole, by setKnownHashes.
     */
    private static volatile List<String> knownHashes = List.of();

    public static List<String> knownHashes() {
        return knownHashes;
    }

    public static void setKnownHashes(List<String> hashes) {
        knownHashes = List.copyOf(hashes);
    }

    public static void requestKnownHashes() {
        // Only sends the request. knownHashes keeps its old value until setKnownHashes is called.
        ClientPlayNetworking.send(new RequestSpriteListC2SPayload());
    }

    public static Optional<class_2960> textureFor(String hash) {
        class_2960 id = REGISTERED.get(hash);
        if (id != null) {
            return Optional.of(id);
        }
        // Ask the server only once per hash
        if (REQUESTED.add(hash)) {
            ClientPlayNetworking.send(new RequestSpriteC2SPayload(hash));
        }
        // Empty is returned both while the bytes are pending and after a failed decode.
        return Optional.empty();
    }

    public static void onBytesReceived(String hash, byte[] bytes) {
        register(hash, bytes);
    }

    public static class_2960 register(String hash, byte[] bytes) {
        // computeIfAbsent decodes and registers at most once per hash. On a decode failure it
        // returns null, which leaves no mapping, so the method returns null.
        return REGISTERED.computeIfAbsent(hash, hashKey -> {
            try {
                class_1011 image = class_1011.method_49277(bytes);
                class_1043 texture = new class_1043(() -> "atd sprite " + hashKey, image);
                // For example, hash "ab12" gives advanced_text_display:dynamic_sprite/ab12.
                class_2960 location = class_2960.method_60655("advanced_text_display", "dynamic_sprite/" + hashKey);
                class_310.method_1551().method_1531().method_4616(location, texture);
                return location;
            }
            catch (IOException e) {
                Advanced_text_display.LOGGER.error("Failed to decode sprite {}", hashKey, e);
                return null;
            }
        });
    }
}
