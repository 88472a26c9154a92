// Stand-in for Minecraft's parsed entity selector (class_2300, EntitySelector; players are the only entities here), written from the project's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public final class class_2300 {
    /** What the selector picks: @s, @p, @a, @r, @e, or a player by name or UUID. */
    enum Kind { SELF, NEAREST, ALL, RANDOM, ENTITIES, NAME }

    private final Kind kind;
    private final String name;

    class_2300(Kind kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    /** The online players this selector matches for the source (empty when none). */
    public List<class_3222> getPlayers(class_2168 source) {
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        class_3222 self = source.method_9228() instanceof class_3222 p ? p : null;
        return switch (kind) {
            case SELF -> self == null ? List.of() : List.of(self);
            case NEAREST -> self != null ? List.of(self) : online.isEmpty() ? List.of() : List.of(online.get(0));
            case ALL, ENTITIES -> new ArrayList<>(online);
            case RANDOM -> online.isEmpty() ? List.of()
                    : List.of(online.get(ThreadLocalRandom.current().nextInt(online.size())));
            case NAME -> online.stream().filter(p -> p.method_5820().equalsIgnoreCase(name) || isUuidOf(p)).toList();
        };
    }

    private boolean isUuidOf(class_3222 player) {
        try {
            return UUID.fromString(name).equals(player.method_5667());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
