// Stand-in for DataFixerUpper's App: "F applied to A" (type plumbing only).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
