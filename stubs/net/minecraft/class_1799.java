// Stand-in for Minecraft's item stack (class_1799, ItemStack): item, count, data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class class_1799 {
    final class_1792 item;
    int count = 1;
    final Map<class_9331<?>, Object> components = new HashMap<>();
    class_9326 changes = class_9326.EMPTY;

    public class_1799(class_1935 item) {
        this.item = item.method_8389();
    }

    /** Sets a data component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T method_57379(class_9331<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Override
    public String toString() {
        return count + " " + item + changes;
    }
}
