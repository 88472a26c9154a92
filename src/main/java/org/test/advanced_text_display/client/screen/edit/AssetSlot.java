package org.test.advanced_text_display.client.screen.edit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Which texture slot an asset id is being picked for. */
@Environment(EnvType.CLIENT)
public enum AssetSlot {
    /**
     * Four slots in all. Only SPRITE is not tied to progress or a slider.
     */
    SPRITE,
    PROGRESS_EMPTY,
    PROGRESS_FILL,
    SLIDER
}
