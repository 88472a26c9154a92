// Stand-in for Minecraft's component changes (class_9326, ComponentChanges): keeps the raw "[...]" text.
package net.minecraft;

public final class class_9326 {
    static final class_9326 EMPTY = new class_9326("");

    final String raw;

    class_9326(String raw) {
        this.raw = raw;
    }

    @Override
    public String toString() {
        return raw;
    }
}
