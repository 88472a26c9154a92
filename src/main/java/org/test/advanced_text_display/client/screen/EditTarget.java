/*
 * Two constants, GUI and UI, selecting which resource kind is being edited.
 */
package org.test.advanced_text_display.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 編集画面が対象とするリソース種別。
 */
@Environment(EnvType.CLIENT)
public enum EditTarget {
	GUI,
	UI
}
