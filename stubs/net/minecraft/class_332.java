// Stand-in for Minecraft's GUI draw context (class_332, DrawContext): paints onto a BufferedImage with Java2D.
// Coordinates are GUI units, scaled by the GUI scale into pixels; the JOML matrix stack applies to every draw.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);

    private final BufferedImage target;
    private final int guiScale;
    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(64);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(BufferedImage target, int guiScale) {
        this.target = target;
        this.guiScale = Math.max(1, guiScale);
        this.g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    int guiWidth() {
        return target.getWidth() / guiScale;
    }

    int guiHeight() {
        return target.getHeight() / guiScale;
    }

    /** Whether a GUI-space point lies inside the current scissor (widgets use it for hover). */
    boolean scissorContains(double x, double y) {
        return scissors.isEmpty() || scissors.peek().contains(x * guiScale, y * guiScale);
    }

    /** Sets clip and transform for the next draw. */
    private Graphics2D prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        Matrix3x2f m = matrices;
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        g.setTransform(t);
        boolean rotated = m.m01() != 0 || m.m10() != 0;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                rotated ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        return g;
    }

    private static boolean invisible(int argb) {
        return (argb >>> 24) == 0;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        if (invisible(argb)) {
            return;
        }
        Graphics2D g = prepare();
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    private void outline(int x1, int y1, int x2, int y2, int argb) {
        method_25294(x1, y1, x2, y1 + 1, argb);
        method_25294(x1, y2 - 1, x2, y2, argb);
        method_25294(x1, y1, x1 + 1, y2, argb);
        method_25294(x2 - 1, y1, x2, y2, argb);
    }

    void drawText(String text, int x, int y, int argb, boolean shadow) {
        if (invisible(argb) || text.isEmpty()) {
            return;
        }
        if (shadow) {
            drawText(text, x + 1, y + 1, (argb & 0xFF000000) | ((argb >> 2) & 0x3F3F3F), false);
        }
        Graphics2D g = prepare();
        g.setFont(FONT);
        g.setColor(new Color(argb, true));
        int cx = x;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            g.drawString(new String(Character.toChars(text.codePointAt(i))), cx, y + 8);
            cx += class_327.CHAR_WIDTH;
        }
    }

    /**
     * The font argument is ignored here: each code point comes from a Java monospaced font and is
     * placed 6 units after the last, whereas Minecraft's renderer draws its own glyphs with
     * per-character widths.
     */
    public void method_25303(class_327 font, String text, int x, int y, int argb) {
        drawText(text, x, y, argb, true);
    }

    /**
     * Only the plain string is drawn, so colour, bold and every other style of the text and its
     * siblings is lost and argb colours all of it; Minecraft draws each styled part with its own
     * style.
     */
    public void method_27535(class_327 font, class_2561 text, int x, int y, int argb) {
        drawText(text.getString(), x, y, argb, true);
    }

    public void method_35720(class_327 font, class_5481 text, int x, int y, int argb) {
        drawText(text.asString(), x, y, argb, true);
    }

    /** Pushes a scissor rectangle (transformed by the current matrix, intersected with the one below). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int[] c : new int[][] {{x1, y1}, {x2, y1}, {x1, y2}, {x2, y2}}) {
            Vector2f p = matrices.transformPosition(new Vector2f(c[0], c[1]));
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        Rectangle r = new Rectangle(Math.round(minX * guiScale), Math.round(minY * guiScale),
                Math.max(0, Math.round((maxX - minX) * guiScale)), Math.max(0, Math.round((maxY - minY) * guiScale)));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /** An item: a 16x16 placeholder box tinted by its id, with the path's first letter. */
    public void method_51427(class_1799 stack, int x, int y) {
        class_2960 id = stack.item.id;
        int tint = 0xFF000000 | (id.toString().hashCode() & 0x7F7F7F) + 0x303030;
        method_25294(x, y, x + 16, y + 16, tint);
        boolean glint = Boolean.TRUE.equals(stack.components.get(class_9334.field_49641));
        outline(x, y, x + 16, y + 16, glint ? 0xFFC060FF : 0xFF202020);
        drawText(id.method_12832().substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFFFF, true);
    }

    /** A tooltip box with one line per text, placed beside the mouse and kept on screen. */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        method_51447(font, lines.stream().map(line -> (class_5481) line::getString).toList(), x, y);
    }

    /** A tooltip box with one line per ordered text (e.g. wrapped lines), placed as method_51434's. */
    public void method_51447(class_327 font, List<? extends class_5481> lines, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (class_5481 line : lines) {
            w = Math.max(w, font.method_30880(line));
        }
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10 - 2;
        int left = x + 12, top = y - 12;
        if (left + w + 4 > guiWidth()) {
            left = Math.max(4, x - 16 - w);
        }
        top = Math.max(4, Math.min(top, guiHeight() - h - 4));
        method_25294(left - 3, top - 4, left + w + 3, top + h + 4, 0xF0100010);
        outline(left - 3, top - 3, left + w + 3, top + h + 3, 0x805000FF);
        int ty = top;
        for (int i = 0; i < lines.size(); i++) {
            drawText(lines.get(i).asString(), left, ty, 0xFFFFFFFF, true);
            ty += i == 0 ? 12 : 10;
        }
    }

    /** A texture: drawn as a blank light-grey placeholder with a darker outline. */
    public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        // The texture id and the u and v range are ignored in this stub; Minecraft samples that
        // region of the texture into the rectangle.
        method_25294(x1, y1, x2, y2, 0xFFC8C8C8);
        outline(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), 0xFF707070);
    }

    /** An entity: a placeholder box of the entity's size at the given scale, centred and clipped to the rect. */
    public void method_70856(class_10017 state, float scale, Vector3f translation, Quaternionf rotation,
                             @Nullable Quaternionf cameraAngle, int x1, int y1, int x2, int y2) {
        // Translation, rotation and cameraAngle are ignored here, so the box never turns or shifts
        // off the rectangle's centre; Minecraft uses them to pose and place the rendered entity
        // model.
        method_44379(x1, y1, x2, y2);
        int cx = (x1 + x2) / 2, cy = (y1 + y2) / 2;
        int hw = Math.max(1, Math.round(state.width * scale / 2)), hh = Math.max(1, Math.round(state.height * scale / 2));
        method_25294(cx - hw, cy - hh, cx + hw, cy + hh, 0x8090B0D0);
        outline(cx - hw, cy - hh, cx + hw, cy + hh, 0xFF4060A0);
        drawText(state.label, cx - state.label.length() * class_327.CHAR_WIDTH / 2, cy - 4, 0xFFFFFFFF, true);
        method_44380();
    }
}
