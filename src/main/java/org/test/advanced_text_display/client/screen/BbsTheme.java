package org.test.advanced_text_display.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 画面クラスが参照する static な ARGB 定数集と、状態に応じた色の補助関数。
 */
@Environment(EnvType.CLIENT)
public final class BbsTheme {
	/**
	 * Only static members; instances cannot be created.
	 */
	private BbsTheme() {}

	/** プライマリアクセント（青）。 */
	public static final int PRIMARY = 0xFF0088FF;

	/** 中立アクセント（暗い灰色）。 */
	public static final int NEUTRAL = 0xFF2A2A2A;

	/** 危険／破壊的アクセント（赤）。 */
	public static final int DANGER = 0xFFC03535;

	/** 半透明ベースパネル（半透明の黒）。 */
	public static final int PANEL = 0xBB000000;

	/** 半透明パネル上のヘッダ帯。 */
	public static final int HEADER = 0xE0161616;

	/** 境界線（半透明の白）。 */
	public static final int BORDER = 0x44FFFFFF;

	// テキスト
	/** 不透明な主テキスト。 */
	public static final int TEXT = 0xFFFFFFFF;
	/** 補助（低優先）テキスト。 */
	public static final int TEXT_MUTED = 0xFFAAAAAA;

	/** ホバー時のRGB乗算係数（少し暗くする）。 */
	private static final float HOVER_FACTOR = 0.85f;
	/** 無効化時のRGB乗算係数。 */
	private static final float DISABLED_FACTOR = 0.55F;

	/**
	 * ARGB のRGB成分をスケールする（アルファは維持）。{@code factor > 1} は明るく、
	 * {@code < 1} は暗くする。
	 */
	public static int mulRgb(int argb, float factor) {
		// Alpha stays in place; the & 0xFF after each signed shift drops sign bits copied down
		// from a high alpha byte.
		int a = argb & 0xFF000000;
		// Each channel is capped at 255, so a factor above 1 cannot carry into the next channel.
		int r = Math.min(255, Math.round(((argb >> 16) & 0xFF) * factor));
		int g = Math.min(255, Math.round(((argb >> 8) & 0xFF) * factor));
		int b = Math.min(255, Math.round((argb & 0xFF) * factor));
		// Example: hovered(PRIMARY) gives g 136*0.85 → 116 and b 255*0.85 → 217, so 0xFF0074D9.
		return a | (r << 16) | (g << 8) | b;
	}

	/** ホバー時の色（わずかに暗く、色合いを維持）。 */
	public static int hovered(int argb) {
		return mulRgb(argb, HOVER_FACTOR);
	}

	/** 無効化時の色（暗く落とし、色合いを維持）。 */
	public static int disabled(int argb) {
		return mulRgb(argb, DISABLED_FACTOR);
	}
}
