// Stand-in for Minecraft's client singleton (class_310, MinecraftClient): window, options, font, screen and
// the client-side handles the project reads. No game loop; the launcher drives it.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_310 {
    private static @Nullable class_310 instance;

    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public @Nullable class_437 field_1755;
    public @Nullable class_638 field_1687;
    /** Stub: GLFW modifier bits held now (SHIFT=1, CONTROL=2, ALT=4); the launcher sets them before forwarding input. */
    public int modifiers;

    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_374 toastManager = new class_374();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779 tickCounter = ignoreFreeze -> (System.currentTimeMillis() % 50) / 50.0F;
    private @Nullable class_634 networkHandler;

    private class_310() {
    }

    public static class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** setScreen: the old screen is told it was removed, the new one is initialised at the scaled window size. */
    public void method_1507(@Nullable class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public @Nullable class_634 method_1562() {
        return networkHandler;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    /** Stub: joins (or with null leaves) a world. */
    public void setWorld(@Nullable class_638 world) {
        this.field_1687 = world;
    }

    /** Stub: connects (or with null disconnects) the play network handler. */
    public void setNetworkHandler(@Nullable class_634 handler) {
        this.networkHandler = handler;
    }
}
