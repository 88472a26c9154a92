// Stand-in for Minecraft's scoreboard objective (class_266, ScoreboardObjective), written from the project's callers.
package net.minecraft;

public final class class_266 {
    private final String name;
    private final String criterion;

    class_266(String name, String criterion) {
        this.name = name;
        this.criterion = criterion;
    }

    @Override
    public String toString() {
        return name + " (" + criterion + ")";
    }
}
