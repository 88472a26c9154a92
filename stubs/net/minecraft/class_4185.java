// Stand-in for Minecraft's push button (class_4185, ButtonWidget) with its press action, narration supplier and builder.
package net.minecraft;

public class class_4185 extends class_339 {
    /** Default narration supplier. */
    protected static final class_7841 field_40754 = new class_7841() {
    };

    private final class_4241 onPress;

    /**
     * The narration argument is ignored here, while vanilla keeps it and uses it for the button's
     * narration message.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /**
     * Vanilla buttons also fire on Enter or Space while focused. This stub has no key handler, so
     * only a left click presses it.
     */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), right = x + method_25368(), bottom = y + method_25364();
        boolean lit = field_22763 && (field_22762 || method_25370());
        ctx.method_25294(x, y, right, bottom, !field_22763 ? 0xFF303030 : lit ? 0xFF7080A0 : 0xFF555555);
        int edge = lit ? 0xFFFFFFFF : 0xFF000000;
        ctx.method_25294(x, y, right, y + 1, edge);
        ctx.method_25294(x, bottom - 1, right, bottom, edge);
        ctx.method_25294(x, y, x + 1, bottom, edge);
        ctx.method_25294(right - 1, y, right, bottom, edge);
        String label = method_25369().getString();
        int textX = x + (method_25368() - label.codePointCount(0, label.length()) * class_327.CHAR_WIDTH) / 2;
        // Vanilla scrolls a label that is too wide for the button; this stub just clips it to the
        // inner edges.
        ctx.method_44379(x + 2, y, right - 2, bottom);
        ctx.drawText(label, Math.max(x + 2, textX), y + (method_25364() - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
        ctx.method_44380();
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }

    /** Press action (real: ButtonWidget.PressAction). */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Narration supplier (real: ButtonWidget.NarrationSupplier); plumbing only. */
    public interface class_7841 {
    }

    /** Builder (real: ButtonWidget.Builder); default size 150x20. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress, field_40754);
        }
    }
}
