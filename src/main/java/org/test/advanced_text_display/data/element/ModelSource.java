package org.test.advanced_text_display.data.element;

import com.mojang.serialization.Codec;

import java.util.Locale;

/**
 * Which kind of Minecraft object a {@link ModelElement} displays. The {@code source_id} string on a
 * model element is interpreted relative to this source: an item id for {@link #ITEM}, an entity-type
 * id for {@link #ENTITY}, and a player name for {@link #PLAYER}.
 */
public enum ModelSource {
    ITEM("Item / block", "minecraft:diamond_sword"),
    ENTITY("Entity", "minecraft:allay"),
    PLAYER("Player", "Notch");

    /**
     * An unknown name decodes as ITEM instead of failing. Names are encoded in lower case and
     * matched ignoring case, using ROOT locale.
     */
    public static final Codec<ModelSource> CODEC =
            Codec.STRING.xmap(name -> {
                try {
                    return valueOf(name.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    return ITEM;
                }
            }, source -> source.name().toLowerCase(Locale.ROOT));

    private final String displayName;
    private final String example;

    ModelSource(String displayName, String example) {
        this.displayName = displayName;
        this.example = example;
    }

    public String displayName() {
        return displayName;
    }

    /** A concrete example id for this source. */
    public String example() {
        return example;
    }

    /**
     * Cycles ITEM, ENTITY, PLAYER, then back to ITEM. Reordering the constants changes the cycle.
     */
    public ModelSource next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
