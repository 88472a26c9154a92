// Stand-in for Minecraft's base screen (class_437, Screen): children, focus, input routing as vanilla's
// parent element, and the static modifier-key helpers (read from class_310.modifiers).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_437 {
    private static final int SHIFT = 1;
    private static final int CONTROL = 2;
    private static final int ALT = 4;

    public int field_22789;
    public int field_22790;

    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private @Nullable class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** init(client, width, height): sets the size, clears the children and runs the init hook. */
    public void method_25423(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
    }

    /** resize: re-init at the new size. */
    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(ctx, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: the dimmed in-game backdrop. */
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25432() {
    }

    public boolean method_25422() {
        return true;
    }

    public boolean method_25421() {
        return true;
    }

    /** close */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 drawable) {
            drawables.remove(drawable);
        }
        children.remove(child);
        // Unlike vanilla, a removed child does not keep the keyboard focus.
        if (focused == child) {
            method_25395(null);
        }
    }

    /** children */
    public List<class_364> method_25396() {
        return children;
    }

    public @Nullable class_364 method_25399() {
        return focused;
    }

    public void method_25395(@Nullable class_364 child) {
        if (focused != null) {
            focused.method_25365(false);
        }
        if (child != null) {
            child.method_25365(true);
        }
        focused = child;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) {
                return focused.method_25406(mouseX, mouseY, button);
            }
        }
        // When no drag is in progress, vanilla falls back to the element under the mouse for the
        // release. This stub returns false instead.
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY)) {
                return child.method_25401(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Vanilla also moves focus between children with Tab and the arrow keys before passing a
        // key on. This stub only forwards keys to the focused child.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    private static int mods() {
        return class_310.method_1551().modifiers;
    }

    public static boolean method_25441() {
        return (mods() & CONTROL) != 0;
    }

    public static boolean method_25442() {
        return (mods() & SHIFT) != 0;
    }

    private static boolean ctrlOnly(int keyCode, int key) {
        return keyCode == key && method_25441() && (mods() & (SHIFT | ALT)) == 0;
    }

    public static boolean method_25438(int keyCode) {
        return ctrlOnly(keyCode, 67);
    }

    public static boolean method_25437(int keyCode) {
        return ctrlOnly(keyCode, 86);
    }

    public static boolean method_25436(int keyCode) {
        return ctrlOnly(keyCode, 88);
    }
}
