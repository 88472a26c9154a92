package org.test.advanced_text_display.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * {@code PLAY} is the user-facing GUI runtime; {@code EDIT} is the editor canvas.
 */
@Environment(EnvType.CLIENT)
public enum GuiScreenMode {
    /**
     * Declaration order sets ordinal(), so reordering changes comparisons and ordinals.
     */
    PLAY,
    EDIT
}
