// Stand-in for Minecraft's spawn reason enum (class_3730, SpawnReason), written from the project's callers.
package net.minecraft;

public enum class_3730 {
    field_52444
}
