/*
 * Pairs a group id with the ids of its member elements. Groups are rebuilt through without()
 * rather than changed in place.
 */
package org.test.advanced_text_display.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * A named group of elements within a GUI definition.
 */
public record ElementGroup(String id, List<String> memberIds) {
	public static final Codec<ElementGroup> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("id").forGetter(ElementGroup::id),
		Codec.STRING.listOf().optionalFieldOf("member_ids", List.of()).forGetter(ElementGroup::memberIds)
	).apply(instance, ElementGroup::new));

	/**
	 * The copy makes memberIds unmodifiable, so later changes to the caller's list do not reach
	 * the group.
	 */
	public ElementGroup {
		memberIds = List.copyOf(memberIds);
	}

	public boolean contains(String elementId) {
		return this.memberIds.contains(elementId);
	}

	/**
	 * @return true if this group has more than one member.
	 */
	public boolean isMeaningful() {
		return this.memberIds.size() > 1;
	}

	/**
	 * Drops every occurrence of the id, so members [a, b, a] without a give [b]. The original
	 * group is left unchanged.
	 */
	public ElementGroup without(String elementId) {
		return new ElementGroup(this.id, this.memberIds.stream().filter(id -> !id.equals(elementId)).toList());
	}
}
