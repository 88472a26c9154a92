// Stand-in for Minecraft's world (class_1937, World): only a supertype here.
package net.minecraft;

public abstract class class_1937 {
    protected class_1937() {
    }
}
