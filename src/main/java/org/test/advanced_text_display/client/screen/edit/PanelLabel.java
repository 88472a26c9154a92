package org.test.advanced_text_display.client.screen.edit;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

import org.test.advanced_text_display.client.screen.BbsTheme;

/**
 * A non-interactive, word-wrapped text label for the panel inspector - title, section heading, or long description
 * text. The text is split into wrapped lines at a known width and drawn line-by-line, and the widget's height is set
 * to the number of lines actually produced, so a flowing layout advances by the right amount no matter how many lines
 * a given label wraps to.
 */
@Environment(EnvType.CLIENT)
public final class PanelLabel extends class_339 {
    /**
     * Every wrapped line advances a fixed 9 pixels, whatever the font reports.
     */
    private static final int LINE_HEIGHT = 9;

    private final class_327 font;
    private final List<class_5481> lines;
    private final int color;
    private final boolean centered;

    private PanelLabel(final class_327 font, final int x, final int y, final int width,
                       final String message, final int color, final boolean centered) {
        // Height starts at 0 and is set below once the wrapped line count is known.
        super(x, y, width, 0, class_2561.method_43470(message));
        this.font = font;
        // Text is wrapped once, here. Changing the width later does not rewrap it.
        this.lines = font.method_1728(class_2561.method_43470(message), width);
        this.color = color;
        this.centered = centered;
        // Three lines give 27 pixels. An empty message still reserves one 9-pixel line.
        method_53533(Math.max(LINE_HEIGHT, lines.size() * LINE_HEIGHT));
        // This is cleared for every label.
        field_22763 = false;
    }

    /**
     * A centered white title.
     *
     * @param font the font used for measuring and drawing
     * @param x the left edge, in screen pixels
     * @param y the top edge, in screen pixels
     * @param width the width to wrap/center within, in screen pixels
     * @param message the title text
     * @return the new label
     */
    public static PanelLabel title(final class_327 font, final int x, final int y, final int width, final String message) {
        // All three styles use alpha FF, so labels are fully opaque.
        return new PanelLabel(font, x, y, width, message, BbsTheme.TEXT, true);
    }

    /**
     * A left-aligned white heading, e.g. an inspector section.
     *
     * @param font the font used for measuring and drawing
     * @param x the left edge, in screen pixels
     * @param y the top edge, in screen pixels
     * @param width the width to wrap within, in screen pixels
     * @param message the heading text
     * @return the new label
     */
    public static PanelLabel heading(final class_327 font, final int x, final int y, final int width, final String message) {
        return new PanelLabel(font, x, y, width, message, BbsTheme.TEXT, false);
    }

    /**
     * A left-aligned gray description block.
     *
     * @param font the font used for measuring and drawing
     * @param x the left edge, in screen pixels
     * @param y the top edge, in screen pixels
     * @param width the width to wrap within, in screen pixels
     * @param message the (potentially long) description text
     * @return the new label
     */
    public static PanelLabel description(final class_327 font, final int x, final int y, final int width, final String message) {
        return new PanelLabel(font, x, y, width, message, BbsTheme.TEXT_MUTED, false);
    }

    @Override
    protected void method_48579(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
        int lineY = method_46427();

        for (final class_5481 line : lines) {
            // Each line is centred on its own. For example, a 60-pixel line in a 100-pixel label
            // starts 20 pixels in.
            final int lineX = centered
                    ? method_46426() + (method_25368() - font.method_30880(line)) / 2
                    : method_46426();
            graphics.method_35720(font, line, lineX, lineY, color);
            lineY += LINE_HEIGHT;
        }
    }

    @Override
    protected void method_47399(final class_6382 output) {
        // The narration is the full unwrapped message, not the split lines.
        output.method_37034(class_6381.field_33788, method_25369());
    }
}
