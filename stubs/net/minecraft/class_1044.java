// Stand-in for Minecraft's texture base (class_1044, AbstractTexture).
package net.minecraft;

public abstract class class_1044 {
    protected class_1044() {
    }
}
