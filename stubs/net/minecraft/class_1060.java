// Stand-in for Minecraft's texture manager (class_1060, TextureManager): remembers registered textures.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    class_1060() {
    }

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /** Stub: whether a texture was registered under this id. */
    public boolean isRegistered(class_2960 id) {
        return textures.containsKey(id);
    }
}
