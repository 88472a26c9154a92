// Stand-in for Minecraft's entity (class_1297, Entity), written from the project's callers.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 implements class_9015 {
    private final UUID uuid;

    protected class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    protected class_1297() {
        this(UUID.randomUUID());
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getHeight */
    public float method_17682() {
        return 1.8F;
    }

    /** Score holder name: the UUID for plain entities, the name for players. */
    @Override
    public String method_5820() {
        return uuid.toString();
    }
}
