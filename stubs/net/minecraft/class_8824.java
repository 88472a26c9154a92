// Stand-in for Minecraft's text codecs (class_8824, TextCodecs): the JSON text-component codec, written from the project's callers.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Works only with JsonOps and gives an error result for any other DynamicOps, unlike the real
 * codec, which works with any ops. Decoding picks content by which key is present and never reads
 * "type".
 */
public final class class_8824 {
    /** The JSON text codec (JsonOps only). */
    public static final Codec<class_2561> field_46597 = new Codec<>() {
        @Override
        public <T> DataResult<class_2561> parse(DynamicOps<T> ops, T input) {
            if (ops != JsonOps.INSTANCE) {
                return DataResult.error(() -> "Text codec supports JsonOps only");
            }
            try {
                return DataResult.success(decode((JsonElement) input));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a text component: " + e.getMessage());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2561 input) {
            if (ops != JsonOps.INSTANCE) {
                return DataResult.error(() -> "Text codec supports JsonOps only");
            }
            return DataResult.success((T) encode(input));
        }
    };

    private class_8824() {
    }

    /** JSON -> text; throws a RuntimeException when the JSON is not a text component. */
    static class_5250 decode(JsonElement json) {
        if (json instanceof JsonPrimitive p && p.isString()) {
            return class_2561.method_43470(p.getAsString());
        }
        if (json instanceof JsonArray array) {
            if (array.isEmpty()) {
                throw new IllegalArgumentException("Empty text list");
            }
            class_5250 first = decode(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.method_10852(decode(array.get(i)));
            }
            return first;
        }
        if (!(json instanceof JsonObject obj)) {
            throw new IllegalArgumentException("expected a string, list or object, got " + json);
        }
        class_5250 text = new class_5250(content(obj));
        Set<String> contentKeys = switch (text.method_10851()) {
            case class_7417.Literal l -> Set.of("text");
            case class_7417.Translatable t -> Set.of("translate");
            case class_7417.Keybind k -> Set.of("keybind");
            case class_2578 s -> Set.of("score");
            case class_7417.Selector s -> Set.of("selector", "separator");
            case class_7417.Nbt n -> Set.of("nbt", "storage", "interpret");
        };
        // Every key other than the content keys, "extra" and "type" is copied into the style as
        // raw JSON without checks, so a bad colour or unknown key is kept here, where the real
        // style codec parses and validates these fields.
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            String key = e.getKey();
            if (!contentKeys.contains(key) && !key.equals("extra") && !key.equals("type")) {
                text.style.add(key, e.getValue().deepCopy());
            }
        }
        if (obj.has("extra")) {
            if (!(obj.get("extra") instanceof JsonArray extra)) {
                throw new IllegalArgumentException("\"extra\" must be a list");
            }
            extra.forEach(e -> text.method_10852(decode(e)));
        }
        return text;
    }

    private static class_7417 content(JsonObject obj) {
        if (obj.has("text")) {
            return new class_7417.Literal(obj.get("text").getAsString());
        }
        if (obj.has("translate")) {
            return new class_7417.Translatable(obj.get("translate").getAsString());
        }
        if (obj.get("score") instanceof JsonObject score) {
            return new class_2578(score.get("name").getAsString(), score.get("objective").getAsString());
        }
        if (obj.has("selector")) {
            Optional<class_2561> separator = obj.has("separator") ? Optional.of(decode(obj.get("separator"))) : Optional.empty();
            return new class_7417.Selector(obj.get("selector").getAsString(), separator);
        }
        if (obj.has("keybind")) {
            return new class_7417.Keybind(obj.get("keybind").getAsString());
        }
        // Only storage-sourced NBT content is read; an "nbt" key with a block or entity source
        // instead of "storage" falls through to the error below, unlike the real codec, which
        // supports all three sources.
        if (obj.has("nbt") && obj.has("storage")) {
            class_2960 storage = class_2960.method_12829(obj.get("storage").getAsString());
            if (storage == null) {
                throw new IllegalArgumentException("Invalid storage id: " + obj.get("storage"));
            }
            boolean interpret = obj.has("interpret") && obj.get("interpret").getAsBoolean();
            return new class_7417.Nbt(obj.get("nbt").getAsString(), storage, interpret);
        }
        throw new IllegalArgumentException("No content key in text component: " + obj);
    }

    /** Text -> JSON: a plain literal with no style or siblings is a JSON string, anything else an object. */
    static JsonElement encode(class_2561 text) {
        if (!(text instanceof class_5250 t)) {
            return new JsonPrimitive(text.getString());
        }
        if (t.method_10851() instanceof class_7417.Literal l && t.style.isEmpty() && t.method_10855().isEmpty()) {
            return new JsonPrimitive(l.text());
        }
        JsonObject obj = new JsonObject();
        switch (t.method_10851()) {
            case class_7417.Literal l -> obj.addProperty("text", l.text());
            case class_7417.Translatable tr -> obj.addProperty("translate", tr.key());
            case class_7417.Keybind k -> obj.addProperty("keybind", k.key());
            case class_2578 s -> {
                JsonObject score = new JsonObject();
                score.addProperty("name", s.name());
                score.addProperty("objective", s.objective());
                obj.add("score", score);
            }
            case class_7417.Selector s -> {
                obj.addProperty("selector", s.pattern());
                s.separator().ifPresent(sep -> obj.add("separator", encode(sep)));
            }
            case class_7417.Nbt n -> {
                obj.addProperty("nbt", n.path());
                obj.addProperty("storage", n.storage().toString());
                if (n.interpret()) {
                    obj.addProperty("interpret", true);
                }
            }
        }
        t.style.entrySet().forEach(e -> obj.add(e.getKey(), e.getValue().deepCopy()));
        if (!t.method_10855().isEmpty()) {
            JsonArray extra = new JsonArray();
            t.method_10855().forEach(s -> extra.add(encode(s)));
            obj.add("extra", extra);
        }
        return obj;
    }
}
