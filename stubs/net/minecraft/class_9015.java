// Stand-in for Minecraft's score holder (class_9015, ScoreHolder), written from the project's callers.
package net.minecraft;

/** Anything that can own scores; scores are keyed by this name. */
public interface class_9015 {
    /** getNameForScoreboard */
    String method_5820();
}
