// Stand-in for DataFixerUpper's K1: a type-constructor marker (type plumbing only).
package com.mojang.datafixers.kinds;

public interface K1 {
}
