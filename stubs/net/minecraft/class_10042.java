// Stand-in for Minecraft's living-entity render state (class_10042, LivingEntityRenderState), written from the project's callers.
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53450;
    public float field_53451;
    public float field_53446;
    public float field_53447;
    public float field_53448;
    public float field_53449;
}
