/*
 * Draws a panel's filled background and its one-pixel outline over a PixelRect with
 * class_332.method_25294, using ColorRGBA.packedARGB for the color. When hovered, the border is
 * drawn in a lightened color.
 */
package org.test.advanced_text_display.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.ColorRGBA;

@Environment(EnvType.CLIENT)
public final class PanelRenderer {
    /**
     * Amount passed to ColorRGBA.brightened for a hovered border.
     */
    private static final int HOVER_GLOW_BRIGHTEN = 60;
    private static final int BORDER_THICKNESS = 1;

    private PanelRenderer() {
    }

    public static void renderBackground(class_332 graphics, PixelRect rect, ColorRGBA color) {
        graphics.method_25294(rect.left(), rect.top(), rect.right(), rect.bottom(), color.packedARGB());
    }

    public static void renderBorder(class_332 graphics, PixelRect rect, ColorRGBA color, boolean hovered) {
        int c = (hovered ? color.brightened(HOVER_GLOW_BRIGHTEN) : color).packedARGB();
        int left = rect.left();
        int top = rect.top();
        int right = rect.right();
        int bottom = rect.bottom();
        // Four strips are drawn inward from the rectangle's edges, so the border stays inside
        // rect. The top and bottom strips span the full width, and the side strips overlap them at
        // the corners.
        graphics.method_25294(left, top, right, top + BORDER_THICKNESS, c);
        graphics.method_25294(left, bottom - BORDER_THICKNESS, right, bottom, c);
        graphics.method_25294(left, top, left + BORDER_THICKNESS, bottom, c);
        graphics.method_25294(right - BORDER_THICKNESS, top, right, bottom, c);
    }
}
