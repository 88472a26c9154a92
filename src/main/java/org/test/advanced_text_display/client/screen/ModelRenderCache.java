/*
 * Resolves a ModelElement to a class_1297 instance and reuses built instances across calls.
 * entityFor keys a static map by source, id and NBT text. On a miss it switches on ModelSource:
 * ITEM wraps a stack in a class_1542, ENTITY creates an instance from the class_7923.field_41177
 * registry, and PLAYER searches the current class_638's players by profile name. PLAYER results
 * are never stored, so each of those calls searches again. clear empties the map.
 */
package org.test.advanced_text_display.client.screen;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2290;
import net.minecraft.class_2291;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ModelSource;

@Environment(EnvType.CLIENT)
public final class ModelRenderCache {
    /**
     * Map key. An absent NBT and an empty NBT string both map to the same key.
     */
    @Environment(EnvType.CLIENT)
    private record Key(ModelSource source, String sourceId, String itemNbt) {}

    /**
     * A plain HashMap with no locking. Entries stay until clear runs.
     */
    private static final Map<Key, class_1297> CACHE = new HashMap<>();

    private ModelRenderCache() {
    }

    public static Optional<class_1297> entityFor(ModelElement model) {
        class_638 level = class_310.method_1551().field_1687;
        // With no current class_638 nothing can be built or found, so the cache is not read
        // either.
        if (level == null) {
            return Optional.empty();
        }
        // A blank id returns empty before any key is built, so blank ids never enter the map.
        if (model.sourceId().isBlank()) {
            return Optional.empty();
        }
        // For example, ITEM with id "ns:gem" and no NBT gives Key(ITEM, "ns:gem", "").
        Key key = new Key(model.source(), model.sourceId(), model.itemNbt().orElse(""));
        class_1297 cached = CACHE.get(key);
        if (cached != null) {
            // Players are looked up fresh each time instead of being cached
            return model.source() == ModelSource.PLAYER ? findPlayer(model.sourceId()) : Optional.of(cached);
        }
        // The switch has no default, so each new ModelSource constant needs a case here.
        Optional<class_1297> built = switch (model.source()) {
            case ITEM -> buildItemEntity(level, model);
            case ENTITY -> buildEntity(level, model.sourceId());
            case PLAYER -> findPlayer(model.sourceId());
        };
        // Only present, non-PLAYER results are stored, so a failed build is tried again on the
        // next call.
        built.filter(ignored -> model.source() != ModelSource.PLAYER).ifPresent(entity -> CACHE.put(key, entity));
        return built;
    }

    /**
     * Parses sourceId as a class_2960 and looks it up in class_7923.field_41178. An unparsable id
     * or an unknown entry gives empty. The stack from itemStackWithNbt is used if present,
     * otherwise a plain class_1799 of the found item, wrapped in a class_1542 at 0, 0, 0.
     */
    private static Optional<class_1297> buildItemEntity(class_638 level, ModelElement model) {
        class_2960 id = class_2960.method_12829(model.sourceId());
        if (id == null) {
            return Optional.empty();
        }
        Optional<class_1792> itemOpt = class_7923.field_41178.method_17966(id);
        if (itemOpt.isEmpty()) {
            return Optional.empty();
        }
        class_1799 stack = itemStackWithNbt(model).orElseGet(() -> new class_1799(itemOpt.get()));
        return Optional.of(new class_1542(level, 0.0, 0.0, 0.0, stack));
    }

    /**
     * Parses sourceId followed by the NBT text with class_2291, so id "ns:gem" and NBT "{a:1}"
     * become the input "ns:gem{a:1}". It returns empty for absent or blank NBT, when method_1562()
     * is null, or on a CommandSyntaxException, and the caller then falls back to the plain item.
     */
    private static Optional<class_1799> itemStackWithNbt(ModelElement model) {
        if (model.itemNbt().map(String::isBlank).orElse(true)) {
            return Optional.empty();
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.method_1562() == null) {
            return Optional.empty();
        }
        try {
            class_2291 parser = new class_2291(minecraft.method_1562().method_29091());
            class_2291.class_7215 parsed = parser.method_9789(new StringReader(model.sourceId() + model.itemNbt().get()));
            return Optional.of(new class_2290(parsed.comp_628(), parsed.comp_2439()).method_9781(1, false));
        }
        catch (CommandSyntaxException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Returns empty for an unparsable id, an id missing from class_7923.field_41177, or a null
     * result from method_5883.
     */
    private static Optional<class_1297> buildEntity(class_638 level, String entityId) {
        class_2960 id = class_2960.method_12829(entityId);
        if (id == null) {
            return Optional.empty();
        }
        return class_7923.field_41177.method_17966(id).map(type -> type.method_5883(level, class_3730.field_52444)).filter(entity -> entity != null);
    }

    /**
     * Reads the current class_638 itself because callers pass only a name. The first player whose
     * profile name matches, ignoring case, is returned.
     */
    private static Optional<class_1297> findPlayer(String name) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return Optional.empty();
        }
        for (class_1657 player : level.method_18456()) {
            if (!player.method_7334().getName().equalsIgnoreCase(name)) continue;
            return Optional.of(player);
        }
        return Optional.empty();
    }

    /**
     * Drops every stored instance, so the next entityFor call for each key builds it again.
     */
    public static void clear() {
        CACHE.clear();
    }
}
