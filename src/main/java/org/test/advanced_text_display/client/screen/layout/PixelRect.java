package org.test.advanced_text_display.client.screen.layout;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An integer rectangle in screen pixels, as {@link LayoutMath#resolve} produces it. The right and
 * bottom edges are exclusive.
 */
@Environment(EnvType.CLIENT)
public record PixelRect(int left, int top, int width, int height) {

    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }

    /** Half-open: a point on the left or top edge is inside, one on the right or bottom edge is not. */
    public boolean contains(int x, int y) {
        return x >= left && x < right() && y >= top && y < bottom();
    }
}
