// Stand-in for Minecraft's ordered text line (class_5481, OrderedText): one wrapped line of plain text.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Stub accessor: the line's plain text. */
    String asString();
}
