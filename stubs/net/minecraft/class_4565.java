// Stand-in for Minecraft's command data storage (class_4565, DataCommandStorage), in memory, written from the project's callers.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_4565 {
    private final Map<class_2960, class_2487> storages = new ConcurrentHashMap<>();

    /** get: the stored compound, or a new empty one (not stored). */
    public class_2487 method_22546(class_2960 id) {
        class_2487 nbt = storages.get(id);
        return nbt != null ? nbt : new class_2487();
    }

    /** set */
    public void method_22547(class_2960 id, class_2487 nbt) {
        storages.put(id, nbt);
    }
}
