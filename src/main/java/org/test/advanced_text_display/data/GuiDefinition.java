/*
 * Describes a screen as a name, a list of elements decoded through the element dispatch codec, an
 * optional background texture and tint, animations and element groups. The with methods each
 * return a new definition with one component replaced.
 */
package org.test.advanced_text_display.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.element.ElementCodecs;
import org.test.advanced_text_display.data.element.GuiElement;

public record GuiDefinition(
	String name,
	List<GuiElement> elements,
	Optional<class_2960> backgroundTexture,
	ColorRGBA backgroundTint,
	List<AnimationDefinition> animations,
	List<ElementGroup> groups
) {
	/**
	 * Only name and elements are required. A missing tint becomes DEFAULT_PANEL (black at alpha
	 * 140), and missing animations or groups become empty lists.
	 */
	public static final Codec<GuiDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("name").forGetter(GuiDefinition::name),
		ElementCodecs.DISPATCH_CODEC.listOf().fieldOf("elements").forGetter(GuiDefinition::elements),
		class_2960.field_25139.optionalFieldOf("background_texture").forGetter(GuiDefinition::backgroundTexture),
		ColorRGBA.CODEC.optionalFieldOf("background_tint", ColorRGBA.DEFAULT_PANEL).forGetter(GuiDefinition::backgroundTint),
		AnimationDefinition.CODEC.listOf().optionalFieldOf("animations", List.of()).forGetter(GuiDefinition::animations),
		ElementGroup.CODEC.listOf().optionalFieldOf("groups", List.of()).forGetter(GuiDefinition::groups)
	).apply(instance, GuiDefinition::new));

	/**
	 * Produces a definition with no elements, no texture, the default panel tint and no animations
	 * or groups.
	 */
	public static GuiDefinition empty(String name) {
		return new GuiDefinition(name, List.of(), Optional.empty(), ColorRGBA.DEFAULT_PANEL, List.of(), List.of());
	}

	/**
	 * The element list is stored as given, whereas withAnimations and withGroups store copies of
	 * theirs, so later changes to newElements stay visible here.
	 */
	public GuiDefinition withElements(List<GuiElement> newElements) {
		return new GuiDefinition(this.name, newElements, this.backgroundTexture, this.backgroundTint, this.animations, this.groups);
	}

	public GuiDefinition withAnimations(List<AnimationDefinition> newAnimations) {
		return new GuiDefinition(this.name, this.elements, this.backgroundTexture, this.backgroundTint, List.copyOf(newAnimations), this.groups);
	}

	public GuiDefinition withGroups(List<ElementGroup> newGroups) {
		return new GuiDefinition(this.name, this.elements, this.backgroundTexture, this.backgroundTint, this.animations, List.copyOf(newGroups));
	}
}
