/*
 * Wraps a vanilla button whose press action can be replaced later through setOnPress; fill and
 * noBackground only return this for chaining.
 */
package org.test.advanced_text_display.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;

/**
 * {@link class_4185} の薄いラッパ。押下時の処理を後から差し替えられる。
 * 色・背景の指定メソッドは何もしない。
 */
@Environment(EnvType.CLIENT)
public final class BbsButton extends class_4185 {
	/** 押下時の処理。画面内で差し替え可能。 */
	private Runnable onPress;

	public BbsButton(int x, int y, int width, int height, class_2561 label, Runnable onPress) {
		// The handler reads onPress at each click rather than capturing it, so a later setOnPress
		// takes effect immediately.
		super(x, y, width, height, label, btn -> ((BbsButton) btn).onPress.run(), field_40754);
		this.onPress = onPress;
	}

	public void setOnPress(Runnable onPress) {
		this.onPress = onPress;
	}

	/** 色指定は無視される（no-op）。 */
	public BbsButton fill(int argb) {
		return this;
	}

	/** 背景の非表示指定は無視される（no-op）。 */
	public BbsButton noBackground() {
		return this;
	}
}
