package org.test.advanced_text_display.client.screen;

import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.data.ColorRGBA;

/**
 * カラーピッカーを開く方法をホストから受け取る関数型インターフェース。
 * 呼び出し時に現在の値を渡し、選択結果はコールバック経由で戻される。
 */
@FunctionalInterface
@Environment(EnvType.CLIENT)
public interface ColorPickerOpener {
	/**
	 * ピッカーを開く。
	 * {@code onPick} は選択結果とともに呼ばれる。
	 */
	void open(Optional<ColorRGBA> current, Consumer<Optional<ColorRGBA>> onPick);
}
