// Stand-in for Minecraft's registry (class_2378, Registry), written from the project's callers.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> {
    Optional<T> method_17966(class_2960 id);

    /** The ids, in registration order. */
    Set<class_2960> method_10235();
}
