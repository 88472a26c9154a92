/*
 * Holds a color as four channel ints and converts it to and from a packed 0xAARRGGBB int, which is
 * also its codec form, and to and from hex text.
 */
package org.test.advanced_text_display.data;

import com.mojang.serialization.Codec;

import java.util.Optional;

public record ColorRGBA(int red, int green, int blue, int alpha) {
	public static final ColorRGBA DEFAULT_PANEL = new ColorRGBA(0, 0, 0, 140);
	public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);

	public static final Codec<ColorRGBA> CODEC = Codec.INT.xmap(ColorRGBA::fromPackedARGB, ColorRGBA::packedARGB);

	/**
	 * Each channel is shifted down and masked to 0–255. For example, 0x8C000000 gives alpha 140
	 * and black, the same value as DEFAULT_PANEL.
	 */
	public static ColorRGBA fromPackedARGB(int packed) {
		int alpha = (packed >> 24) & 0xFF;
		int red = (packed >> 16) & 0xFF;
		int green = (packed >> 8) & 0xFF;
		int blue = packed & 0xFF;
		return new ColorRGBA(red, green, blue, alpha);
	}

	/**
	 * The shifts apply no mask, so the packed value relies on each channel already lying in 0–255.
	 */
	public int packedARGB() {
		return (this.alpha << 24) | (this.red << 16) | (this.green << 8) | this.blue;
	}

	public ColorRGBA withAlpha(int newAlpha) {
		return new ColorRGBA(this.red, this.green, this.blue, newAlpha);
	}

	/**
	 * Only the upper bound is clamped, at 255, and alpha is left unchanged.
	 */
	public ColorRGBA brightened(int amount) {
		return new ColorRGBA(
			Math.min(255, this.red + amount),
			Math.min(255, this.green + amount),
			Math.min(255, this.blue + amount),
			this.alpha
		);
	}

	/**
	 * Six digits read as opaque RGB and eight digits as AARRGGBB. Any other length, or non-hex
	 * text, gives empty. Eight digits go through a long because a value such as FF000000 overflows
	 * int; the cast back keeps the bit pattern.
	 */
	public static Optional<ColorRGBA> parseHex(String text) {
		String cleaned = text.trim();
		if (cleaned.startsWith("#")) {
			cleaned = cleaned.substring(1);
		}
		try {
			if (cleaned.length() == 6) {
				int rgb = Integer.parseInt(cleaned, 16);
				return Optional.of(new ColorRGBA((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255));
			}
			if (cleaned.length() == 8) {
				long argb = Long.parseLong(cleaned, 16);
				return Optional.of(fromPackedARGB((int) argb));
			}
		} catch (NumberFormatException ignored) {
			return Optional.empty();
		}
		return Optional.empty();
	}

	/**
	 * @return the color as an {@code AARRGGBB} hex string (alpha first, no prefix).
	 */
	public String toHex() {
		return String.format("%02X%02X%02X%02X", this.alpha, this.red, this.green, this.blue);
	}
}
