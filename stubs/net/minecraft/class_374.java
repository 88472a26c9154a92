// Stand-in for Minecraft's toast manager (class_374, ToastManager): records toasts, prints them, draws the newest.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_374 {
    private static final long SHOW_MILLIS = 3000;
    private static final int WIDTH = 160;

    private final List<String> shown = new ArrayList<>();
    private @Nullable String title;
    private @Nullable String description;
    private long shownAt;

    class_374() {
    }

    void add(String title, @Nullable String description) {
        this.title = title;
        this.description = description;
        this.shownAt = System.currentTimeMillis();
        String entry = description == null ? title : title + ": " + description;
        shown.add(entry);
        System.out.println("[toast] " + entry);
    }

    /** Stub: every toast shown so far, as "title" or "title: description". */
    public List<String> shown() {
        return Collections.unmodifiableList(shown);
    }

    /** Stub: draws the newest toast at the top-right while it is less than 3 s old. */
    public void render(class_332 ctx) {
        if (title == null || System.currentTimeMillis() - shownAt > SHOW_MILLIS) {
            return;
        }
        int left = ctx.guiWidth() - WIDTH;
        int height = description == null ? 20 : 32;
        ctx.method_25294(left, 0, left + WIDTH, height, 0xE0202020);
        ctx.method_25294(left, height - 1, left + WIDTH, height, 0xFF808080);
        ctx.drawText(title, left + 8, 6, 0xFFFFFF00, false);
        if (description != null) {
            ctx.drawText(description, left + 8, 18, 0xFFFFFFFF, false);
        }
    }
}
