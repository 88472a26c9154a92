package org.test.advanced_text_display.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_8824;

/**
 * Parses and serializes Minecraft's JSON text-component format to and from
 * {@link class_2561}, using the vanilla component codec.
 */
public final class RawText {
	private RawText() {
	}

	public static Optional<class_2561> parse(String rawJsonText) {
		try {
			JsonElement element = JsonParser.parseString(rawJsonText);
			// Malformed JSON throws from the parser and is caught below. A codec failure becomes
			// empty through result(). Both cases mean the text is not a component.
			return class_8824.field_46597.parse(JsonOps.INSTANCE, element).result();
		} catch (RuntimeException e) {
			return Optional.empty();
		}
	}

	/**
	 * @throws IllegalStateException if the component cannot be encoded to JSON.
	 */
	public static String toJson(class_2561 component) {
		return class_8824.field_46597.encodeStart(JsonOps.INSTANCE, component)
			.result()
			.map(JsonElement::toString)
			.orElseThrow(() -> new IllegalStateException("Failed to encode component to JSON"));
	}

	/**
	 * Returns the text as a single unit if it parses as a JSON component;
	 * otherwise splits it on newline characters into separate units.
	 */
	public static List<String> splitIntoUnits(String rawJsonText) {
		// Text that parses stays whole, even if it contains newline characters.
		if (parse(rawJsonText).isPresent()) {
			return List.of(rawJsonText);
		}
		// The limit of -1 keeps trailing empty strings, so "a\n" gives ["a", ""].
		String[] lines = rawJsonText.split("\n", -1);
		// Text with no newline stays a single unit.
		if (lines.length <= 1) {
			return List.of(rawJsonText);
		}
		return List.of(lines);
	}
}
