// Stand-in for Minecraft's font renderer (class_327, TextRenderer): fixed metrics, 6 px per character, 9 px lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    static final int CHAR_WIDTH = 6;

    /** Line height. */
    public final int field_2000 = 9;

    class_327() {
    }

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.asString());
    }

    /** Wraps on '\n' and at spaces; a word longer than the width is broken. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (rest.codePointCount(0, rest.length()) > max) {
                int cut = rest.offsetByCodePoints(0, max);
                int space = rest.lastIndexOf(' ', cut);
                String line = space > 0 ? rest.substring(0, space) : rest.substring(0, cut);
                rest = space > 0 ? rest.substring(space + 1) : rest.substring(cut);
                lines.add(() -> line);
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}
