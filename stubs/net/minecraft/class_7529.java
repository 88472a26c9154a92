// Stand-in for Minecraft's multi-line edit box (class_7529, EditBoxWidget) and its builder (class_11383):
// the text field's editing plus Enter for new lines, Up/Down and line-wise Home/End; wraps by characters.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the text, cursor and selection in one shared editor and recomputes the visual lines on
 * every key, click and render; rendering also moves scrollRow so the cursor row stays visible, and
 * there is no scroll bar or mouse-wheel scrolling. Unlike the real widget, which wraps by the
 * font's measured text width, lines here break at a fixed count of characters of
 * class_327.CHAR_WIDTH each, so wide or narrow glyphs put the cursor, click column and selection
 * box off from the drawn text.
 */
public class class_7529 extends class_339 {
    private static final int PAD = 4;
    private static final int LINE = 9;

    private final class_342.Editor editor = new class_342.Editor(Integer.MAX_VALUE, true);
    private final @Nullable class_2561 placeholder;
    private int scrollRow;

    private class_7529(int x, int y, int width, int height, class_2561 message, @Nullable class_2561 placeholder) {
        super(x, y, width, height, message);
        this.placeholder = placeholder;
    }

    public static class_11383 method_71507() {
        return new class_11383();
    }

    public void method_44400(String text) {
        editor.setText(text);
    }

    public void method_44402(int maxLength) {
        editor.setMaxLength(maxLength);
    }

    public void method_44401(Consumer<String> listener) {
        editor.listener = listener;
    }

    /** Visual lines as [start, end) offsets: split at '\n', then every `columns` characters. */
    private List<int[]> lines() {
        int columns = Math.max(1, (method_25368() - 2 * PAD) / class_327.CHAR_WIDTH);
        String text = editor.text;
        List<int[]> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                int s = start;
                for (; i - s > columns; s += columns) {
                    lines.add(new int[] {s, s + columns});
                }
                lines.add(new int[] {s, i});
                start = i + 1;
            }
        }
        return lines;
    }

    private static int rowOf(List<int[]> lines, int offset) {
        int row = 0;
        while (row + 1 < lines.size() && lines.get(row + 1)[0] <= offset) {
            row++;
        }
        return row;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370()) {
            return false;
        }
        List<int[]> lines = lines();
        int row = rowOf(lines, editor.cursor);
        int[] line = lines.get(row);
        boolean shift = class_437.method_25442();
        switch (keyCode) {
            case 257, 335 -> editor.insert("\n");
            case 265, 264 -> {
                int target = Math.max(0, Math.min(lines.size() - 1, row + (keyCode == 265 ? -1 : 1)));
                int[] to = lines.get(target);
                editor.moveTo(Math.min(to[0] + editor.cursor - line[0], to[1]), shift);
            }
            case 268 -> editor.moveTo(line[0], shift);
            case 269 -> editor.moveTo(line[1], shift);
            default -> {
                return editor.keyPressed(keyCode);
            }
        }
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return field_22764 && method_25370() && editor.charTyped(chr);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        List<int[]> lines = lines();
        int row = scrollRow + (int) Math.floor((mouseY - method_46427() - PAD) / LINE);
        int[] line = lines.get(Math.max(0, Math.min(lines.size() - 1, row)));
        int column = (int) Math.round((mouseX - method_46426() - PAD) / class_327.CHAR_WIDTH);
        editor.moveTo(Math.max(line[0], Math.min(line[0] + column, line[1])), false);
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), right = x + method_25368(), bottom = y + method_25364();
        ctx.method_25294(x - 1, y - 1, right + 1, bottom + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x, y, right, bottom, 0xFF000000);
        List<int[]> lines = lines();
        int cursorRow = rowOf(lines, editor.cursor);
        int rows = Math.max(1, (method_25364() - 2 * PAD) / LINE);
        scrollRow = Math.max(Math.min(scrollRow, cursorRow), cursorRow - rows + 1);
        ctx.method_44379(x, y, right, bottom);
        if (editor.text.isEmpty() && placeholder != null) {
            int ty = y + PAD;
            for (class_5481 line : class_310.method_1551().field_1772.method_1728(placeholder, method_25368() - 2 * PAD)) {
                ctx.drawText(line.asString(), x + PAD, ty, 0xFF707070, true);
                ty += LINE;
            }
        }
        for (int row = scrollRow; row < Math.min(lines.size(), scrollRow + rows); row++) {
            int[] line = lines.get(row);
            int ty = y + PAD + (row - scrollRow) * LINE;
            int lo = Math.max(line[0], editor.start()), hi = Math.min(line[1], editor.end());
            if (lo < hi) {
                ctx.method_25294(x + PAD + (lo - line[0]) * class_327.CHAR_WIDTH, ty - 1,
                        x + PAD + (hi - line[0]) * class_327.CHAR_WIDTH, ty + LINE, 0xFF3050B0);
            }
            ctx.drawText(editor.text.substring(line[0], line[1]), x + PAD, ty, 0xFFE0E0E0, true);
            if (row == cursorRow && method_25370()) {
                int cx = x + PAD + (editor.cursor - line[0]) * class_327.CHAR_WIDTH;
                ctx.method_25294(cx, ty - 1, cx + 1, ty + LINE, 0xFFD0D0D0);
            }
        }
        ctx.method_44380();
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }

    /** Builder (real: EditBoxWidget.Builder). */
    public static class class_11383 {
        private int x;
        private int y;
        private @Nullable class_2561 placeholder;

        class_11383() {
        }

        public class_11383 method_71508(int x) {
            this.x = x;
            return this;
        }

        public class_11383 method_71512(int y) {
            this.y = y;
            return this;
        }

        public class_11383 method_71510(class_2561 placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /**
         * The font argument is ignored here, unlike the real builder, which uses it to measure and
         * draw the text.
         */
        public class_7529 method_71509(class_327 font, int width, int height, class_2561 message) {
            return new class_7529(x, y, width, height, message, placeholder);
        }
    }
}
