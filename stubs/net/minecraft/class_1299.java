// Stand-in for Minecraft's entity type (class_1299, EntityType): an id and a size; creates plain entities.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1299<T extends class_1297> {
    final class_2960 id;
    final float width;
    final float height;
    final boolean living;

    class_1299(class_2960 id, float width, float height, boolean living) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.living = living;
    }

    /** Returns a plain entity of this type (not T: see host-api §9). */
    public @Nullable class_1297 method_5883(class_1937 world, class_3730 reason) {
        return new Spawned(this);
    }

    /** The entity this stand-in creates: knows its type and height. */
    static final class Spawned extends class_1297 {
        final class_1299<?> type;

        Spawned(class_1299<?> type) {
            this.type = type;
        }

        @Override
        public float method_17682() {
            return type.height;
        }
    }
}
