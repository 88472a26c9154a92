/*
 * Converts between UiDefinition and GuiDefinition so a UI can be edited as a GUI. wrap carries the
 * name, elements, animations and groups over, and fills the GUI-only slots with an empty Optional
 * and an all-zero color. unwrap takes those four fields back from the edited GuiDefinition and
 * restores priority, hidden and hideOnF1 from the UiDefinition passed as original. That should be
 * the one that was wrapped, or another UI's settings get mixed in.
 */
package org.test.advanced_text_display.client.screen;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.UiDefinition;

@Environment(EnvType.CLIENT)
public final class UiEditorSupport {
    /**
     * Built with every component set to zero.
     */
    private static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0, 0);

    private UiEditorSupport() {
    }

    public static GuiDefinition wrap(UiDefinition uiDefinition) {
        return new GuiDefinition(uiDefinition.name(), uiDefinition.elements(), Optional.empty(), TRANSPARENT, uiDefinition.animations(), uiDefinition.groups());
    }

    public static UiDefinition unwrap(GuiDefinition guiDefinition, UiDefinition original) {
        // Any other GuiDefinition fields, such as the color set in wrap, are dropped.
        return new UiDefinition(guiDefinition.name(), guiDefinition.elements(), original.priority(), original.hidden(), original.hideOnF1(), guiDefinition.animations(), guiDefinition.groups());
    }
}
