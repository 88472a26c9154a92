// Stand-in for Minecraft's mutable text (class_5250, MutableText), written from the project's callers.
package net.minecraft;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    /** The style: the text JSON's non-content keys (color, bold, clickEvent, ...) as they came. */
    final JsonObject style = new JsonObject();

    class_5250(class_7417 content) {
        this.content = content;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content.plain());
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /** append(literal) */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted: sets the colour. */
    public class_5250 method_27692(class_124 formatting) {
        style.addProperty("color", formatting.colorName);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
