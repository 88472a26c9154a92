// Stand-in for Minecraft's dynamic registry manager (class_5455, DynamicRegistryManager); a type only.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
