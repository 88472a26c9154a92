/*
 * Places a rectangle relative to one of the anchor points, with offset and size stored as
 * fractions. The with methods return copies that change either the offset or the size and keep the
 * anchor.
 */
package org.test.advanced_text_display.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A rectangle positioned relative to a screen anchor point, with its offset
 * and size given as fractions.
 */
public record RelativeRect(
	AnchorPoint anchor,
	float offsetXFraction,
	float offsetYFraction,
	float widthFraction,
	float heightFraction
) {
	/**
	 * All five fields are required when decoding. Only the anchor is written by name; the four
	 * fractions are plain floats.
	 */
	public static final Codec<RelativeRect> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		AnchorPoint.CODEC.fieldOf("anchor").forGetter(RelativeRect::anchor),
		Codec.FLOAT.fieldOf("offset_x").forGetter(RelativeRect::offsetXFraction),
		Codec.FLOAT.fieldOf("offset_y").forGetter(RelativeRect::offsetYFraction),
		Codec.FLOAT.fieldOf("width").forGetter(RelativeRect::widthFraction),
		Codec.FLOAT.fieldOf("height").forGetter(RelativeRect::heightFraction)
	).apply(instance, RelativeRect::new));

	/**
	 * The default rectangle sits exactly on the anchor with no offset and spans 0.15 by 0.08.
	 */
	public static RelativeRect defaultAt(AnchorPoint anchor) {
		return new RelativeRect(anchor, 0.0F, 0.0F, 0.15F, 0.08F);
	}

	/**
	 * The anchor and size carry over, so only the offset moves.
	 */
	public RelativeRect withOffset(float newOffsetXFraction, float newOffsetYFraction) {
		return new RelativeRect(this.anchor, newOffsetXFraction, newOffsetYFraction, this.widthFraction, this.heightFraction);
	}

	/**
	 * The anchor and offset carry over, so the rectangle resizes without moving.
	 */
	public RelativeRect withSize(float newWidthFraction, float newHeightFraction) {
		return new RelativeRect(this.anchor, this.offsetXFraction, this.offsetYFraction, newWidthFraction, newHeightFraction);
	}
}
