package org.test.advanced_text_display.client.screen.layout;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.data.RelativeRect;

/**
 * Pure conversion helpers between pixel space and resolution-independent anchor layout.
 */
@Environment(EnvType.CLIENT)
public final class LayoutMath {

    private LayoutMath() {
    }

    /**
     * Resolves an anchored rect into an absolute pixel rect for the given screen size.
     */
    public static PixelRect resolve(RelativeRect rect, int screenWidth, int screenHeight) {
        // Sizes are rounded to whole pixels first, so the anchor correction below subtracts the
        // same width and height that get drawn.
        int widthPx = Math.round(rect.widthFraction() * screenWidth);
        int heightPx = Math.round(rect.heightFraction() * screenHeight);

        float baseX = rect.anchor().baseFractionX() * screenWidth;
        float baseY = rect.anchor().baseFractionY() * screenHeight;
        float offsetX = rect.offsetXFraction() * screenWidth;
        float offsetY = rect.offsetYFraction() * screenHeight;

        // Subtracting the anchor's share of the size pins the matching point of the rect to the
        // anchor point of the screen. Example: baseFractionX 0.5, screen 800, widthFraction 0.25
        // gives widthPx 200 and x = 400 + offset - 100, so a zero offset centres the rect at 300.
        int x = Math.round(baseX + offsetX - rect.anchor().baseFractionX() * widthPx);
        int y = Math.round(baseY + offsetY - rect.anchor().baseFractionY() * heightPx);

        return new PixelRect(x, y, widthPx, heightPx);
    }


    /**
     * Converts a pixel delta into a fraction of screen width.
     */
    public static float pixelDeltaToFractionX(double deltaPx, int screenWidth) {
        // Floating-point division, so a zero screen size gives infinity or NaN instead of an
        // exception.
        return (float) (deltaPx / screenWidth);
    }

    /**
     * Converts a pixel delta into a fraction of screen height.
     */
    public static float pixelDeltaToFractionY(double deltaPx, int screenHeight) {
        return (float) (deltaPx / screenHeight);
    }

    /**
     * Re-encodes an absolute target left pixel position into the rect's anchor offset.
     *
     * @param targetLeftPx   desired absolute x position of the rect's top-left corner
     * @param rect           existing rect (used for anchor and size)
     * @param screenWidth    current screen width
     * @return               new offsetXFraction value for the rect
     */
    public static float offsetXFractionForLeft(int targetLeftPx, RelativeRect rect, int screenWidth) {
        float baseX = rect.anchor().baseFractionX();
        int widthPx = Math.round(rect.widthFraction() * screenWidth);
        // Solves the x formula of resolve for the offset, rounding the width the same way.
        // Example: target 310, screen 800, baseX 0.5, widthPx 200 gives (310 - 400 + 100) / 800 =
        // 0.0125.
        return (targetLeftPx - baseX * screenWidth + baseX * widthPx) / screenWidth;
    }

    /**
     * Re-encodes an absolute target top pixel position into the rect's anchor offset.
     *
     * @param targetTopPx    desired absolute y position of the rect's top-left corner
     * @param rect           existing rect (used for anchor and size)
     * @param screenHeight   current screen height
     * @return               new offsetYFraction value for the rect
     */
    public static float offsetYFractionForTop(int targetTopPx, RelativeRect rect, int screenHeight) {
        float baseY = rect.anchor().baseFractionY();
        int heightPx = Math.round(rect.heightFraction() * screenHeight);
        return (targetTopPx - baseY * screenHeight + baseY * heightPx) / screenHeight;
    }
}
