// Stand-in for Minecraft's entity render state (class_10017, EntityRenderState), written from the project's callers.
package net.minecraft;

public class class_10017 {
    /** Age in ticks. */
    public float field_53328;
    // What the placeholder drawing shows (filled by the stand-in renderers).
    String label = "";
    float width = 0.6F;
    float height = 1.8F;
}
