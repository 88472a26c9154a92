// Stand-in for Minecraft's score text content (class_2578, ScoreTextContent), written from the project's callers.
package net.minecraft;

/** A holder's score in an objective; name is a player name, a selector, or "*" / "@s" for the viewer. */
public record class_2578(String name, String objective) implements class_7417 {
}
