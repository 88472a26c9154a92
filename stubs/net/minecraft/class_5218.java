// Stand-in for Minecraft's world save sub-path (class_5218, WorldSavePath), written from the project's callers.
package net.minecraft;

public final class class_5218 {
    /** ROOT: the world folder itself (the only save path here). */
    public static final class_5218 field_24188 = new class_5218();

    private class_5218() {
    }
}
