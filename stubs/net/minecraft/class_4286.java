// Stand-in for Minecraft's checkbox (class_4286, CheckboxWidget) with its builder and callback.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_4286 extends class_339 {
    private static final int BOX = 16;

    private boolean checked;
    private final @Nullable class_8930 callback;

    private class_4286(int x, int y, int width, class_2561 message, boolean checked, @Nullable class_8930 callback) {
        super(x, y, width, BOX, message);
        this.checked = checked;
        this.callback = callback;
    }

    public static class_8929 method_54787(class_2561 message, class_327 font) {
        return new class_8929(message, font);
    }

    /**
     * Vanilla checkboxes are pressable widgets that also toggle on Enter or Space while focused.
     * This stub handles no keys, so only a left click flips the value.
     */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        checked = !checked;
        if (callback != null) {
            callback.onValueChange(this, checked);
        }
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        boolean lit = field_22762 || method_25370();
        ctx.method_25294(x, y, x + BOX, y + BOX, lit ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x + 1, y + 1, x + BOX - 1, y + BOX - 1, 0xFF000000);
        if (checked) {
            ctx.method_25294(x + 4, y + 4, x + BOX - 4, y + BOX - 4, 0xFFE0E0E0);
        }
        ctx.method_44379(x + BOX + 4, y, x + method_25368(), y + BOX);
        ctx.drawText(method_25369().getString(), x + BOX + 4, y + (BOX - 8) / 2, 0xFFE0E0E0, true);
        ctx.method_44380();
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }

    /** Value-change callback (real: CheckboxWidget.Callback). */
    @FunctionalInterface
    public interface class_8930 {
        void onValueChange(class_4286 checkbox, boolean checked);
    }

    /** Builder (real: CheckboxWidget.Builder). */
    public static class class_8929 {
        private final class_2561 message;
        private final class_327 font;
        private int x;
        private int y;
        private int maxWidth = Integer.MAX_VALUE;
        private boolean checked;
        private @Nullable class_8930 callback;

        class_8929(class_2561 message, class_327 font) {
            this.message = message;
            this.font = font;
        }

        public class_8929 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_8929 method_54794(boolean checked) {
            this.checked = checked;
            return this;
        }

        public class_8929 method_61131(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public class_8929 method_54791(class_8930 callback) {
            this.callback = callback;
            return this;
        }

        public class_4286 method_54788() {
            int width = Math.min(maxWidth, BOX + 4 + font.method_27525(message));
            return new class_4286(x, y, width, message, checked, callback);
        }
    }
}
