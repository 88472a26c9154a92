// Stand-in for DataFixerUpper's DynamicOps: the primitive operations the codecs read and write a format with.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    // Maps have string keys, in order.
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    // Null-valued entries count as missing and are left out.
    DataResult<Map<String, T>> getMap(T input);
}
