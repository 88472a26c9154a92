// Part of the DataFixerUpper stand-in: one named field of a map (behind fieldOf/optionalFieldOf).
package com.mojang.serialization;

import java.util.Map;
import java.util.Objects;

final class FieldCodec<A> extends MapCodec<A> {
    private final Codec<A> codec;
    private final String name;
    private final boolean required;
    private final A defaultValue;

    FieldCodec(Codec<A> codec, String name, boolean required, A defaultValue) {
        this.codec = codec;
        this.name = name;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    // An error of another result, its message prefixed with where it happened.
    static <R> DataResult<R> fail(String where, DataResult<?> failed) {
        String message = failed.error().orElseThrow().message();
        return DataResult.error(() -> where + ": " + message);
    }

    @Override
    public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map) {
        T value = map.get(name);
        if (value == null) {
            return required ? DataResult.error(() -> "No key " + name + " in " + map) : DataResult.success(defaultValue);
        }
        DataResult<A> result = codec.parse(ops, value);
        // A failed value comes back with the field name put in front of its message, which
        // DataFixerUpper's field decoder does not add.
        return result.isSuccess() ? result : fail(name, result);
    }

    @Override
    public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> map) {
        if (!required && Objects.equals(input, defaultValue)) {
            return DataResult.success(map);
        }
        if (input == null) {
            return DataResult.error(() -> name + ": no value");
        }
        DataResult<T> result = codec.encodeStart(ops, input);
        if (result.isError()) {
            return fail(name, result);
        }
        map.put(name, result.result().orElseThrow());
        return DataResult.success(map);
    }
}
