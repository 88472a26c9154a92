// Stand-in for Minecraft's narration part enum (class_6381, NarrationPart), written from the project's callers.
package net.minecraft;

public enum class_6381 {
    field_33788
}
