package org.test.advanced_text_display.client.screen.edit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

/**
 * An edit box that remembers the name of the field it edits and a human-readable hint explaining what that field
 * does, so a label, hint and box can be laid out together from a single definition.
 */
@Environment(EnvType.CLIENT)
public final class DescribedEditBox extends class_342 {
    private final String label;
    private final String hint;

    /**
     * @param font the font used by the box
     * @param x the left edge of the box
     * @param y the top edge of the box
     * @param width the width of the box
     * @param height the height of the box
     * @param label the field name shown with the box
     * @param hint the human-readable description shown alongside it
     */
    public DescribedEditBox(final class_327 font, final int x, final int y, final int width, final int height,
                            final String label, final String hint) {
        // The label string is also wrapped into the component handed to the super constructor.
        // label() returns the raw string.
        super(font, x, y, width, height, class_2561.method_43470(label));
        this.label = label;
        // The hint is only stored here, and nothing in this class draws it.
        this.hint = hint;
    }

    /**
     * @return the field name shown to the user
     */
    public String label() {
        return label;
    }

    /**
     * @return what the field does
     */
    public String hint() {
        return hint;
    }
}
