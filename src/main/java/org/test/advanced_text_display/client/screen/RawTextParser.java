/*
 * Turns raw JSON text into class_2561 values, with an edit mode that makes hidden content visible.
 * parse falls back to literal text when RawText.parse fails. parseForEdit swaps $(name) macros for
 * highlighted placeholders and shows a placeholder when the parsed text renders blank. parseLines
 * applies one of the two to each unit from RawText.splitIntoUnits.
 */
package org.test.advanced_text_display.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2578;
import net.minecraft.class_5250;

import org.test.advanced_text_display.data.RawText;

@Environment(EnvType.CLIENT)
public final class RawTextParser {
    private RawTextParser() {
    }

    public static class_2561 parse(String rawJsonText) {
        // If RawText.parse gives empty, the raw input is shown literally, braces included.
        return RawText.parse(rawJsonText).orElseGet(() -> class_2561.method_43470(rawJsonText));
    }

    public static class_2561 parseForEdit(String rawJsonText) {
        String display;
        class_2561 parsed = parse(rawJsonText);
        // The contains check skips the regex for text that has no "$(" at all.
        if ((display = parsed.getString()).contains("$(") && MACRO.matcher(display).find()) {
            return macroPreview(display);
        }
        // Non-blank input that renders blank gets a placeholder styled with class_124.field_1065:
        // "0" when the content is a class_2578, otherwise "value".
        if (display.isBlank() && !rawJsonText.isBlank()) {
            String placeholder = parsed.method_10851() instanceof class_2578 ? "0" : "value";
            return class_2561.method_43470(placeholder).method_27692(class_124.field_1065);
        }
        return parsed;
    }

    /**
     * Matches "$(" followed by one or more letters, digits or underscores and then ")". For
     * example, "$(a-b)" does not match.
     */
    private static final Pattern MACRO = Pattern.compile("\\$\\(([A-Za-z0-9_]+)\\)");

    /**
     * Rebuilds the text as plain segments around each macro, so "Hi $(name)!" becomes "Hi ", a
     * styled "value", then "!". Only the string is used, so styling from the parsed text is lost.
     */
    private static class_2561 macroPreview(String display) {
        Matcher matcher = MACRO.matcher(display);
        class_5250 result = class_2561.method_43473();
        int last = 0;
        while (matcher.find()) {
            if (matcher.start() > last) {
                result.method_10852(class_2561.method_43470(display.substring(last, matcher.start())));
            }
            result.method_10852(class_2561.method_43470("value").method_27692(class_124.field_1065));
            last = matcher.end();
        }
        if (last < display.length()) {
            result.method_10852(class_2561.method_43470(display.substring(last)));
        }
        return result;
    }

    /**
     * Produces one entry per unit, in the same order.
     */
    public static List<class_2561> parseLines(String rawJsonText, boolean editMode) {
        List<String> units = RawText.splitIntoUnits(rawJsonText);
        ArrayList<class_2561> result = new ArrayList<>(units.size());
        for (String unit : units) {
            result.add(editMode ? parseForEdit(unit) : parse(unit));
        }
        return result;
    }
}
