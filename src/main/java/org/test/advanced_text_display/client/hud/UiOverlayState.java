package org.test.advanced_text_display.client.hud;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.client.screen.SpriteTextureCache;
import org.test.advanced_text_display.data.UiDefinition;

/**
 * In-memory store of currently-displayed UI overlays, populated by sync
 * packets and consumed by the HUD renderer.
 */
@Environment(EnvType.CLIENT)
public final class UiOverlayState {

    /**
     * Both maps are keyed by UI name. A second put under the same name replaces the earlier
     * definition.
     */
    private static final Map<String, UiDefinition> ACTIVE = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> OVERRIDE_FOR_ME = new ConcurrentHashMap<>();

    private UiOverlayState() {
    }

    /**
     * A replacing put keeps any player override and animation runtime for that name, unlike
     * remove.
     */
    public static void put(UiDefinition definition) {
        ACTIVE.put(definition.name(), definition);
        // Remember the sprite frames the definition's elements reference.
        SpriteTextureCache.rememberFramesFrom(definition.elements());
    }

    /**
     * Removal also drops the override and the animation runtime, so a later UI with the same name
     * starts clean.
     */
    public static void remove(String uiName) {
        ACTIVE.remove(uiName);
        OVERRIDE_FOR_ME.remove(uiName);
        UiHudElement.forget(uiName);
    }

    public static void clear() {
        ACTIVE.clear();
        OVERRIDE_FOR_ME.clear();
        UiHudElement.forgetAll();
    }

    public static Collection<UiDefinition> all() {
        // This returns a snapshot, so the renderer can iterate it while sync packets change the
        // map.
        return List.copyOf(ACTIVE.values());
    }

    public static Optional<UiDefinition> get(String uiName) {
        return Optional.ofNullable(ACTIVE.get(uiName));
    }

    /**
     * The override stays until it is cleared, the UI is removed, or clear() runs.
     */
    public static void setOverrideForMe(String uiName, boolean hidden) {
        OVERRIDE_FOR_ME.put(uiName, hidden);
    }

    public static void clearOverrideForMe(String uiName) {
        OVERRIDE_FOR_ME.remove(uiName);
    }

    /**
     * @return the player's own-hidden override, or empty if none is set
     *         (in which case the definition's own hidden flag applies).
     */
    public static Optional<Boolean> overrideForMe(String uiName) {
        return Optional.ofNullable(OVERRIDE_FOR_ME.get(uiName));
    }
}
