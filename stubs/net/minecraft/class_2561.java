// Stand-in for Minecraft's text component (class_2561, Text), written from the project's callers.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

public interface class_2561 extends Message {
    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(new class_7417.Literal(text));
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** The plain text of the content followed by all siblings. */
    @Override
    String getString();

    /** getContent */
    class_7417 method_10851();

    /** getSiblings */
    List<class_2561> method_10855();
}
