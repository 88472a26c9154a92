// Stand-in for DataFixerUpper's Codec: decodes and encodes values through DynamicOps (here JSON).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }
    };

    Codec<Integer> INT = number(Number::intValue);

    Codec<Float> FLOAT = number(Number::floatValue);

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                return DataResult.success(ops.createNumeric(input));
            }
        };
    }

    // A JSON object whose keys decode with keyCodec (from strings) and values with valueCodec.
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        // The first bad entry fails the whole map with no partial result, unlike
                        // DataFixerUpper's map codec, which goes on through the other entries and
                        // keeps those that decoded as a partial result.
                        if (key.isError() || value.isError()) {
                            return FieldCodec.fail(entry.getKey(), key.isError() ? key : value);
                        }
                        out.put(key.result().orElseThrow(), value.result().orElseThrow());
                    }
                    return DataResult.success(Collections.unmodifiableMap(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (key.isError() || value.isError()) {
                        return FieldCodec.fail(String.valueOf(entry.getKey()), key.isError() ? key : value);
                    }
                    out.put(key.result().orElseThrow(), value.result().orElseThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    // Missing key: an error.
    default MapCodec<A> fieldOf(String name) {
        return new FieldCodec<>(this, name, true, null);
    }

    // Missing key: the default; a value equal to the default is not written.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new FieldCodec<>(this, name, false, defaultValue);
    }

    // Missing key: empty; an empty value is not written.
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return this.<Optional<A>>xmap(Optional::of, Optional::get).optionalFieldOf(name, Optional.empty());
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        DataResult<A> item = element.parse(ops, items.get(i));
                        // Stops at the first element that fails and gives no partial list, unlike
                        // DataFixerUpper's list codec, which goes on through every element and
                        // keeps the ones that decoded as a partial result beside the error.
                        if (item.isError()) {
                            return FieldCodec.fail("[" + i + "]", item);
                        }
                        out.add(item.result().orElseThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (int i = 0; i < input.size(); i++) {
                    DataResult<T> item = element.encodeStart(ops, input.get(i));
                    if (item.isError()) {
                        return FieldCodec.fail("[" + i + "]", item);
                    }
                    out.add(item.result().orElseThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(a -> to.apply(a).<S>map(s -> s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return base.encodeStart(ops, from.apply(input));
            }
        };
    }

    // A map holding typeKey (this codec's value) plus the fields of the MapCodec chosen for it.
    // Exceptions thrown by codec are not caught.
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        MapCodec<A> key = fieldOf(typeKey);
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> map) {
                return key.decode(ops, map).flatMap(k -> codec.apply(k).decode(ops, map).<E>map(e -> e));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> map) {
                A k = type.apply(input);
                MapCodec<E> fields = (MapCodec<E>) codec.apply(k);
                return key.encode(k, ops, map).flatMap(m -> fields.encode(input, ops, m));
            }
        }.codec();
    }
}
