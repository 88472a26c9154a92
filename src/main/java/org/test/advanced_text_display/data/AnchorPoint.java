/*
 * Names the nine cells of a three-by-three anchor grid and maps each to a horizontal and a
 * vertical fraction of 0, 0.5 or 1. The codec stores each value as its lower-case name.
 */
package org.test.advanced_text_display.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

public enum AnchorPoint {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	MIDDLE_LEFT,
	CENTER,
	MIDDLE_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT;

	/**
	 * Decoding upper-cases with the root locale, so "top_left" and "TOP_LEFT" both read as
	 * TOP_LEFT. An unknown name becomes a DataResult error instead of an exception.
	 */
	public static final Codec<AnchorPoint> CODEC = Codec.STRING.comapFlatMap(
		name -> {
			try {
				return DataResult.success(AnchorPoint.valueOf(name.toUpperCase(Locale.ROOT)));
			} catch (IllegalArgumentException e) {
				return DataResult.error(() -> "Unknown anchor point: " + name);
			}
		},
		anchor -> anchor.name().toLowerCase(Locale.ROOT)
	);

	/**
	 * The left column maps to 0, the centre column to 0.5 and the right column to 1.
	 */
	public float baseFractionX() {
		return switch (this) {
			case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> 0.0F;
			case TOP_CENTER, CENTER, BOTTOM_CENTER -> 0.5F;
			case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT -> 1.0F;
		};
	}

	/**
	 * The top row maps to 0, the middle row to 0.5 and the bottom row to 1.
	 */
	public float baseFractionY() {
		return switch (this) {
			case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> 0.0F;
			case MIDDLE_LEFT, CENTER, MIDDLE_RIGHT -> 0.5F;
			case BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT -> 1.0F;
		};
	}
}
