package org.test.advanced_text_display.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * GUI-relative scale compensation shared by the element renderers.
 * <p>
 * Authored {@code scale} values are calibrated for a GUI-scaled height of {@link #REFERENCE_GUI_SCALED_HEIGHT}
 * GUI px. Multiplying by {@code guiScaledHeight / REFERENCE} keeps elements at the same proportion to the screen
 * whatever the current GUI-scaled height is.
 */
@Environment(EnvType.CLIENT)
public final class GuiScaleCompensation {

    /** The GUI-scaled height the authored scales were calibrated against, in GUI px. */
    private static final float REFERENCE_GUI_SCALED_HEIGHT = 240.0F;

    private GuiScaleCompensation() {
    }

    /** The effective scale to draw {@code authoredScale} at on the current screen: authored × (GUI-scaled height ÷ reference). */
    public static float compensate(float authoredScale) {

        // Read on every call, so a resize or GUI-scale change takes effect on the next draw.
        final int guiScaledHeight = class_310.method_1551().method_22683().method_4502();

        // Example: a scaled height of 360 gives a factor of 1.5, so authored 2.0 draws at 3.0. A
        // height of 240 leaves scales unchanged.
        return authoredScale * (guiScaledHeight / REFERENCE_GUI_SCALED_HEIGHT);
    }
}
