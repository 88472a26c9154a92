/*
 * Describes a named set of elements with a priority, a hidden flag, a hideOnF1 flag, animations
 * and element groups. Elements decode through the element dispatch codec. The with methods each
 * return a new definition differing in one component, so a definition is changed by replacing it.
 */
package org.test.advanced_text_display.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.element.ElementCodecs;
import org.test.advanced_text_display.data.element.GuiElement;

public record UiDefinition(
	String name,
	List<GuiElement> elements,
	int priority,
	boolean hidden,
	boolean hideOnF1,
	List<AnimationDefinition> animations,
	List<ElementGroup> groups
) {
	/**
	 * Only name and elements are required. Priority defaults to 0, both flags default to false and
	 * the lists default to empty. The flag key is the camel-case "hideOnF1", unlike the other
	 * snake-case keys.
	 */
	public static final Codec<UiDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("name").forGetter(UiDefinition::name),
		ElementCodecs.DISPATCH_CODEC.listOf().fieldOf("elements").forGetter(UiDefinition::elements),
		Codec.INT.optionalFieldOf("priority", 0).forGetter(UiDefinition::priority),
		Codec.BOOL.optionalFieldOf("hidden", false).forGetter(UiDefinition::hidden),
		Codec.BOOL.optionalFieldOf("hideOnF1", false).forGetter(UiDefinition::hideOnF1),
		AnimationDefinition.CODEC.listOf().optionalFieldOf("animations", List.of()).forGetter(UiDefinition::animations),
		ElementGroup.CODEC.listOf().optionalFieldOf("groups", List.of()).forGetter(UiDefinition::groups)
	).apply(instance, UiDefinition::new));

	/**
	 * Produces a visible definition with no elements, priority 0 and both flags off.
	 */
	public static UiDefinition empty(String name) {
		return new UiDefinition(name, List.of(), 0, false, false, List.of(), List.of());
	}

	/**
	 * The element list is stored as given, while withAnimations and withGroups copy theirs, so
	 * later changes to newElements stay visible here.
	 */
	public UiDefinition withElements(List<GuiElement> newElements) {
		return new UiDefinition(this.name, newElements, this.priority, this.hidden, this.hideOnF1, this.animations, this.groups);
	}

	public UiDefinition withPriority(int newPriority) {
		return new UiDefinition(this.name, this.elements, newPriority, this.hidden, this.hideOnF1, this.animations, this.groups);
	}

	public UiDefinition withHidden(boolean newHidden) {
		return new UiDefinition(this.name, this.elements, this.priority, newHidden, this.hideOnF1, this.animations, this.groups);
	}

	public UiDefinition withHideOnF1(boolean newHideOnF1) {
		return new UiDefinition(this.name, this.elements, this.priority, this.hidden, newHideOnF1, this.animations, this.groups);
	}

	/**
	 * List.copyOf stores an unmodifiable snapshot, so the caller's later edits do not affect this
	 * definition.
	 */
	public UiDefinition withAnimations(List<AnimationDefinition> newAnimations) {
		return new UiDefinition(this.name, this.elements, this.priority, this.hidden, this.hideOnF1, List.copyOf(newAnimations), this.groups);
	}

	public UiDefinition withGroups(List<ElementGroup> newGroups) {
		return new UiDefinition(this.name, this.elements, this.priority, this.hidden, this.hideOnF1, this.animations, List.copyOf(newGroups));
	}
}
