// Stand-in for Minecraft's server scoreboard (class_2995, ServerScoreboard), in memory, written from the project's callers.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.annotations.Nullable;

public class class_2995 {
    private final Map<String, class_266> objectives = new ConcurrentHashMap<>();
    private final Map<class_266, Map<String, Integer>> scores = new ConcurrentHashMap<>();

    /** getNullableObjective */
    public @Nullable class_266 method_1170(String name) {
        return objectives.get(name);
    }

    /** Adds an objective; throws IllegalArgumentException when the name is taken. */
    public class_266 addObjective(String name, String criterion) {
        class_266 objective = new class_266(name, criterion);
        if (objectives.putIfAbsent(name, objective) != null) {
            throw new IllegalArgumentException("An objective already exists by that name");
        }
        scores.put(objective, new ConcurrentHashMap<>());
        return objective;
    }

    /** getOrCreateScore: the holder's score starts at 0. */
    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        Map<String, Integer> table = scores.computeIfAbsent(objective, o -> new ConcurrentHashMap<>());
        String name = holder.method_5820();
        table.putIfAbsent(name, 0);
        return new class_9014() {
            @Override
            public void method_55410(int value) {
                table.put(name, value);
            }

            @Override
            public int method_55409() {
                return table.getOrDefault(name, 0);
            }
        };
    }

    /** The holder's score, or null when it has none. */
    public @Nullable Integer getScore(class_9015 holder, class_266 objective) {
        Map<String, Integer> table = scores.get(objective);
        return table == null ? null : table.get(holder.method_5820());
    }
}
