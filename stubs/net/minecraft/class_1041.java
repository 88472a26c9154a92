// Stand-in for Minecraft's game window (class_1041, Window): framebuffer size and GUI scale, no real window.
package net.minecraft;

public final class class_1041 {
    private int framebufferWidth = 960;
    private int framebufferHeight = 540;
    private int guiScale = 2;

    class_1041() {
    }

    /** Stub: what a real window learns from the OS. The caller re-inits the open screen (class_437.method_25410). */
    public void setSize(int framebufferWidth, int framebufferHeight, int guiScale) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.guiScale = Math.max(1, guiScale);
    }

    /** Stub: the launcher draws and maps the mouse at this scale. */
    public int guiScale() {
        return guiScale;
    }

    public int method_4486() {
        return (framebufferWidth + guiScale - 1) / guiScale;
    }

    public int method_4502() {
        return (framebufferHeight + guiScale - 1) / guiScale;
    }
}
