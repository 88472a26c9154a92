// Stand-in for Minecraft's text formatting codes (class_124, Formatting; colours only), written from the project's callers.
package net.minecraft;

public enum class_124 {
    field_1074("black"), field_1058("dark_blue"), field_1077("dark_green"), field_1062("dark_aqua"),
    field_1079("dark_red"), field_1064("dark_purple"), field_1065("gold"), field_1080("gray"),
    field_1063("dark_gray"), field_1078("blue"), field_1060("green"), field_1075("aqua"),
    field_1061("red"), field_1076("light_purple"), field_1054("yellow"), field_1068("white");

    /** The name used for "color" in text JSON. */
    final String colorName;

    class_124(String colorName) {
        this.colorName = colorName;
    }
}
