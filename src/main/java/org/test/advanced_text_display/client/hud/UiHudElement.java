/*
 * Draws stored overlay definitions on each HUD render callback. Definitions are read from
 * UiOverlayState, sorted by ascending priority so lower priorities are drawn first, and filtered
 * by the player override, the F1 flag and the open-screen rule. Each surviving UI's elements are
 * drawn in ascending zIndex order after its AnimationRuntime transforms them and their bounds are
 * resolved to pixels. Runtimes live in RUNTIMES, are created lazily by name, and are dropped when
 * UiOverlayState removes or clears overlays.
 */
package org.test.advanced_text_display.client.hud;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.test.advanced_text_display.client.anim.AnimationRuntime;
import org.test.advanced_text_display.client.screen.ElementWidgetFactory;
import org.test.advanced_text_display.client.screen.layout.LayoutMath;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.element.GuiElement;

/**
 * Renders active UI overlays as a HUD layer, applying the user's own
 * hide override and any running animations.
 */
@Environment(EnvType.CLIENT)
public final class UiHudElement implements HudRenderCallback {

    private static final Comparator<UiDefinition> UI_ORDER =
            Comparator.comparingInt(UiDefinition::priority);

    private static final Comparator<GuiElement> ELEMENT_ORDER =
            Comparator.comparingInt(GuiElement::zIndex);

    /**
     * Keyed by UI name; an entry survives frames where its UI is skipped, so animation state
     * persists until forget or forgetAll removes it.
     */
    private static final Map<String, AnimationRuntime> RUNTIMES = new HashMap<>();

    /**
     * Returns false without creating a runtime when no overlay named uiName is stored; otherwise
     * creates one if absent and returns whatever startByName reports.
     */
    public static boolean playAnimation(String uiName, String animationName) {
        return UiOverlayState.get(uiName)
                .map(definition -> RUNTIMES.computeIfAbsent(uiName, ignored -> new AnimationRuntime())
                        .startByName(definition.animations(), animationName))
                .orElse(false);
    }

    public static void forget(String uiName) {
        RUNTIMES.remove(uiName);
    }

    public static void forgetAll() {
        RUNTIMES.clear();
    }

    @Override
    public void onHudRender(class_332 graphics, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();

        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        boolean hideGui = mc.field_1690.field_1842;
        boolean screenOpen = mc.field_1755 != null;

        // Works on the copy returned by all(), so puts during the frame do not affect this pass; a
        // stable sort keeps equal priorities in collection order, e.g. priorities 5, -1, 0 draw as
        // -1, 0, 5.
        List<UiDefinition> inOrder = UiOverlayState.all().stream().sorted(UI_ORDER).toList();
        for (UiDefinition definition : inOrder) {
            Optional<Boolean> override = UiOverlayState.overrideForMe(definition.name());
            // The override wins whenever present: an override of false shows a UI whose own hidden
            // flag is true, and true hides one whose flag is false.
            boolean effectivelyHidden = override.orElseGet(definition::hidden);
            if (effectivelyHidden) {
                continue;
            }

            if (definition.hideOnF1() && hideGui) {
                continue;
            }

            // Negative-priority UIs only render while no screen is open.
            if (definition.priority() < 0 && screenOpen) {
                continue;
            }

            // Only reached for UIs that passed every filter, so update is not called for a hidden
            // or skipped UI on that frame.
            AnimationRuntime runtime = RUNTIMES.computeIfAbsent(definition.name(), ignored -> new AnimationRuntime());
            runtime.update(definition.animations());

            // Re-sorted every frame; elements sharing a zIndex keep their list order because the
            // sort is stable.
            List<GuiElement> elementsInOrder = definition.elements().stream()
                    .sorted(ELEMENT_ORDER)
                    .toList();

            for (GuiElement element : elementsInOrder) {
                // Bounds are resolved from the animated copy, not the stored element, so
                // animations that move or resize an element change where it lands.
                GuiElement drawn = runtime.apply(definition.animations(), element, width, height);
                PixelRect rect = LayoutMath.resolve(drawn.bounds(), width, height);
                ElementWidgetFactory.render(graphics, drawn, rect, false, ColorRGBA.DEFAULT_PANEL);
            }
        }
    }
}
