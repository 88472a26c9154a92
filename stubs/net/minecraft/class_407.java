// Stand-in for Minecraft's open-link confirmation screen (class_407, ConfirmLinkScreen): shows the URL with
// "Yes" (prints "Opening link: <url>") and "No"; both return to the parent screen.
package net.minecraft;

public class class_407 extends class_437 {
    private final class_437 parent;
    private final String url;
    private final boolean trusted;

    private class_407(class_437 parent, String url, boolean trusted) {
        super(class_2561.method_43470("Do you want to open the following website?"));
        this.parent = parent;
        this.url = url;
        this.trusted = trusted;
    }

    public static void method_60866(class_437 parent, String url, boolean linkTrusted) {
        class_310.method_1551().method_1507(new class_407(parent, url, linkTrusted));
    }

    /**
     * Vanilla's confirmation also has a Copy to Clipboard button between Yes and No; this stub
     * builds only the two buttons.
     */
    @Override
    protected void method_25426() {
        int y = field_22790 / 2 + 10;
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), button -> {
            System.out.println("Opening link: " + url);
            method_25419();
        }).method_46434(field_22789 / 2 - 105, y, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), button -> method_25419())
                .method_46434(field_22789 / 2 + 5, y, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        centered(ctx, "Do you want to open the following website?", field_22790 / 2 - 40, 0xFFFFFFFF);
        centered(ctx, url, field_22790 / 2 - 25, 0xFF80C0FF);
        if (!trusted) {
            centered(ctx, "Never open links from people that you don't trust!", field_22790 / 2 - 10, 0xFFFF5555);
        }
    }

    private void centered(class_332 ctx, String text, int y, int argb) {
        ctx.drawText(text, (field_22789 - class_310.method_1551().field_1772.method_1727(text)) / 2, y, argb, true);
    }

    /** Esc, Yes and No all go back to the parent screen. */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
