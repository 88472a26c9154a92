// Stand-in for DataFixerUpper's Applicative: what Products.Pn.apply combines its parts with.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    // One App whose value is build applied to the values of parts, in order.
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> build);

    interface Mu extends K1 {
    }
}
