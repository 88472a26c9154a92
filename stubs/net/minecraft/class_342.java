// Stand-in for Minecraft's single-line text field (class_342, TextFieldWidget): editing with cursor and
// selection, max length, placeholder, change listener, optional background.
package net.minecraft;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class class_342 extends class_339 {
    private final Editor editor = new Editor(32, false);
    private @Nullable class_2561 placeholder;
    private boolean drawsBackground = true;
    private int firstChar;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    public void method_1880(int maxLength) {
        editor.setMaxLength(maxLength);
    }

    public void method_1852(String text) {
        editor.setText(text);
    }

    public String method_1882() {
        return editor.text;
    }

    public void method_47404(@Nullable class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        editor.listener = listener;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /**
     * Vanilla also requires the field to be editable before it takes keys or characters; this stub
     * has no editable flag, so any visible, focused field accepts input.
     */
    private boolean editing() {
        return field_22764 && method_25370();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return editing() && editor.keyPressed(keyCode);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return editing() && editor.charTyped(chr);
    }

    private int textX() {
        return drawsBackground ? method_46426() + 4 : method_46426();
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // The column comes from the fixed class_327.CHAR_WIDTH per character, whereas vanilla
        // measures the actual glyph widths with the text renderer. The same applies to scrolling,
        // selection and cursor placement in method_48579.
        editor.moveTo(firstChar + (int) Math.round((mouseX - textX()) / class_327.CHAR_WIDTH), false);
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), right = x + method_25368(), bottom = y + method_25364();
        if (drawsBackground) {
            ctx.method_25294(x - 1, y - 1, right + 1, bottom + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            ctx.method_25294(x, y, right, bottom, 0xFF000000);
        }
        int textX = textX();
        int textY = drawsBackground ? y + (method_25364() - 8) / 2 : y;
        int visible = Math.max(1, (drawsBackground ? method_25368() - 8 : method_25368()) / class_327.CHAR_WIDTH);
        String text = editor.text;
        firstChar = Math.max(0, Math.min(firstChar, text.length()));
        firstChar = Math.max(Math.min(firstChar, editor.cursor), editor.cursor - visible);
        ctx.method_44379(x, y, right, bottom);
        int lo = Math.max(editor.start(), firstChar), hi = Math.min(editor.end(), firstChar + visible);
        if (lo < hi) {
            ctx.method_25294(textX + (lo - firstChar) * class_327.CHAR_WIDTH, textY - 1,
                    textX + (hi - firstChar) * class_327.CHAR_WIDTH, textY + 9, 0xFF3050B0);
        }
        if (text.isEmpty() && placeholder != null) {
            ctx.drawText(placeholder.getString(), textX, textY, 0xFF707070, true);
        } else {
            ctx.drawText(text.substring(firstChar, Math.min(text.length(), firstChar + visible)), textX, textY, 0xFFE0E0E0, true);
        }
        // Vanilla blinks the cursor on a timer; this stub draws it steadily for as long as the
        // field is focused.
        if (method_25370()) {
            int cx = textX + (editor.cursor - firstChar) * class_327.CHAR_WIDTH;
            ctx.method_25294(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
        ctx.method_44380();
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }

    /** The editing state shared by the text field and the multi-line edit box (class_7529). */
    static final class Editor {
        /**
         * Copy, cut and paste in this stub go through this static string, which every editor
         * shares. Vanilla uses the system clipboard instead.
         */
        private static String clipboard = "";

        private final boolean multiline;
        String text = "";
        int cursor;
        int anchor;
        int maxLength;
        @Nullable Consumer<String> listener;

        Editor(int maxLength, boolean multiline) {
            this.maxLength = maxLength;
            this.multiline = multiline;
        }

        int start() {
            return Math.min(cursor, anchor);
        }

        int end() {
            return Math.max(cursor, anchor);
        }

        void setText(String value) {
            String old = text;
            text = value.length() > maxLength ? value.substring(0, maxLength) : value;
            cursor = anchor = text.length();
            changed(old);
        }

        void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            if (text.length() > maxLength) {
                setText(text);
            }
        }

        void moveTo(int position, boolean select) {
            cursor = Math.max(0, Math.min(position, text.length()));
            if (!select) {
                anchor = cursor;
            }
        }

        /** Replaces the selection with the allowed characters of value, as far as the max length lets it. */
        void insert(String value) {
            StringBuilder allowed = new StringBuilder();
            for (char c : value.toCharArray()) {
                if (c >= ' ' && c != 127 && c != '\u00a7' || multiline && c == '\n') {
                    allowed.append(c);
                }
            }
            int room = Math.max(0, maxLength - (text.length() - (end() - start())));
            String add = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
            String old = text;
            int at = start();
            text = text.substring(0, at) + add + text.substring(end());
            cursor = anchor = at + add.length();
            changed(old);
        }

        void erase(int direction) {
            if (cursor == anchor) {
                moveTo(cursor + direction, true);
            }
            insert("");
        }

        /** Keys common to both editors; returns whether the key was used. */
        boolean keyPressed(int keyCode) {
            boolean shift = class_437.method_25442();
            if (keyCode == 65 && class_437.method_25441() && !shift) {
                anchor = 0;
                cursor = text.length();
            } else if (class_437.method_25438(keyCode)) {
                clipboard = text.substring(start(), end());
            } else if (class_437.method_25437(keyCode)) {
                insert(clipboard);
            } else if (class_437.method_25436(keyCode)) {
                clipboard = text.substring(start(), end());
                insert("");
            } else {
                // With Control held, vanilla moves the cursor and erases by whole words. Here the
                // arrow keys, Backspace and Delete always step one character.
                switch (keyCode) {
                    case 259 -> erase(-1);
                    case 261 -> erase(1);
                    case 263 -> moveTo(cursor - 1, shift);
                    case 262 -> moveTo(cursor + 1, shift);
                    case 268 -> moveTo(0, shift);
                    case 269 -> moveTo(text.length(), shift);
                    default -> {
                        return false;
                    }
                }
            }
            return true;
        }

        boolean charTyped(char chr) {
            if (chr < ' ' || chr == 127 || chr == '\u00a7') {
                return false;
            }
            insert(String.valueOf(chr));
            return true;
        }

        private void changed(String old) {
            if (listener != null && !old.equals(text)) {
                listener.accept(text);
            }
        }
    }
}
