// Stand-in for Minecraft's base widget (class_339, ClickableWidget): position, size, message, visibility,
// hover and focus, and vanilla's default mouse handling.
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** visible */
    public boolean field_22764 = true;
    /** active */
    public boolean field_22763 = true;
    /** hovered */
    protected boolean field_22762;

    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private @Nullable class_7919 tooltip;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 ctx, int mouseX, int mouseY, float delta);

    /** appendClickableNarrations */
    protected abstract void method_47399(class_6382 builder);

    protected final void method_37021(class_6382 builder) {
        builder.method_37034(class_6381.field_33788, method_25369());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        field_22762 = ctx.scissorContains(mouseX, mouseY)
                && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(ctx, mouseX, mouseY, delta);
        if (field_22762 && tooltip != null) {
            ctx.method_51434(class_310.method_1551().field_1772, List.of(tooltip.text), mouseX, mouseY);
        }
    }

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** onRelease */
    public void method_25357(double mouseX, double mouseY) {
    }

    /** onDrag */
    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Vanilla also plays the button click sound before calling onClick here; this stub calls
        // method_25348 silently.
        if (field_22763 && field_22764 && button == 0 && method_25405(mouseX, mouseY)) {
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            method_25357(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            method_25349(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764
                && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_53533(int height) {
        this.height = height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(@Nullable class_7919 tooltip) {
        this.tooltip = tooltip;
    }
}
