// Stand-in for Minecraft's dynamic texture (class_1043, NativeImageBackedTexture), written from the project's callers.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final String description;

    public class_1043(Supplier<String> debugName, class_1011 image) {
        this.description = debugName.get() + " " + image.method_4307() + "x" + image.method_4323();
    }

    @Override
    public String toString() {
        return description;
    }
}
