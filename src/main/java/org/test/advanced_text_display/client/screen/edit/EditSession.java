package org.test.advanced_text_display.client.screen.edit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.data.ElementGroup;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.element.GuiElement;

/**
 * The mutable state of one editing session - the working {@link GuiDefinition}, the selection and the undo/redo
 * history. The definition is a plain immutable snapshot, so every change replaces it with a fresh one.
 */
@Environment(EnvType.CLIENT)
public final class EditSession {
    /**
     * Each change swaps in a new object, while the history stacks keep the old references. That
     * relies on definitions never being mutated in place.
     */
    private GuiDefinition definition;
    /**
     * Nothing in this class ever resets this flag. Undo and redo set it too, even when they land
     * back on the saved state.
     */
    private boolean dirty;

    /** Prior states to restore on undo (most recent first). Capped at {@link #MAX_HISTORY} to bound memory. */
    private final Deque<GuiDefinition> undoStack = new ArrayDeque<>();
    /** States restored by undo, available to re-apply on redo. Cleared whenever a fresh change branches off an undo. */
    private final Deque<GuiDefinition> redoStack = new ArrayDeque<>();
    /** The op tag of the in-progress coalesced edit burst (e.g. a slider drag), or {@code null} if no burst is open. */
    private String currentOpTag;
    private static final int MAX_HISTORY = 100;

    /**
     * Insertion order is kept, so selectedElementId() returns the earliest id that is still
     * selected.
     */
    private final Set<String> selectedElementIds = new LinkedHashSet<>();

    public EditSession(final GuiDefinition initial) {
        definition = initial;
    }

    /**
     * @return the current working definition
     */
    public GuiDefinition definition() {
        return definition;
    }

    /**
     * @return whether there are unsaved changes
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @return the first selected element's id, or empty if nothing is selected - convenient for any code path that only
     * ever handles one element at a time
     */
    public Optional<String> selectedElementId() {
        return selectedElementIds.isEmpty() ? Optional.empty() : Optional.of(selectedElementIds.iterator().next());
    }

    /**
     * @return an immutable snapshot of every currently selected element's id
     */
    public Set<String> selectedElementIds() {
        // This is a copy, so callers cannot change the selection through it.
        return Set.copyOf(selectedElementIds);
    }

    /**
     * @param elementId the id to check
     * @return whether that element is currently selected
     */
    public boolean isSelected(final String elementId) {
        return selectedElementIds.contains(elementId);
    }

    /**
     * @return whether anything is selected at all
     */
    public boolean hasSelection() {
        return !selectedElementIds.isEmpty();
    }

    /**
     * Replaces the whole selection with {@code elementId} - a plain click, clearing any earlier multi-selection. If
     * that element is a member of a group, the whole group gets selected together - see {@link #toggleSelection}.
     *
     * @param elementId the element to select instead of everything else
     */
    public void select(final String elementId) {
        selectedElementIds.clear();
        selectedElementIds.addAll(withGroupMates(elementId));
    }

    /**
     * Adds to, or removes from, the current selection - a ctrl+click. A group behaves as a single entity: toggling one member
     * of a group toggles every member of that group together, so a group is never left half-selected.
     *
     * @param elementId the element to toggle
     */
    public void toggleSelection(final String elementId) {
        final Set<String> affected = withGroupMates(elementId);

        // Only the clicked id decides whether this adds or removes. Either way the whole group
        // moves together.
        if (selectedElementIds.contains(elementId)) {
            selectedElementIds.removeAll(affected);
        } else {
            selectedElementIds.addAll(affected);
        }
    }

    /**
     * @param elementId an element id
     * @return that id plus the id of every other element in its group (if any), or just that id if it is not grouped
     */
    private Set<String> withGroupMates(final String elementId) {
        // The first group containing the id wins. groupSelection keeps each element in at most one
        // group.
        for (final ElementGroup group : definition.groups()) {
            if (group.contains(elementId)) {
                return new LinkedHashSet<>(group.memberIds());
            }
        }

        return new LinkedHashSet<>(List.of(elementId));
    }

    /**
     * Groups the current selection into one {@link ElementGroup}. Any selected element that was already in another group is
     * pulled out of that old group first, so an element belongs to at most one group - and that old group is dropped entirely
     * if it falls too small to mean anything (see {@link ElementGroup#isMeaningful}). Does nothing unless at least two
     * elements are selected.
     */
    public void groupSelection() {
        // With fewer than two selected, nothing changes and the session stays as dirty as it was.
        if (selectedElementIds.size() < 2) {
            return;
        }

        final List<String> members = List.copyOf(selectedElementIds);
        final List<ElementGroup> updated = new ArrayList<>();

        for (final ElementGroup group : definition.groups()) {
            ElementGroup trimmed = group;

            // Every selected id is stripped from each existing group before the new group is
            // built.
            for (final String member : members) {
                trimmed = trimmed.without(member);
            }

            if (trimmed.isMeaningful()) {
                updated.add(trimmed);
            }
        }

        // The new group gets a random UUID id and is appended after every surviving group.
        updated.add(new ElementGroup(UUID.randomUUID().toString(), members));
        definition = definition.withGroups(updated);
        dirty = true;
    }

    /**
     * Removes every group containing any currently selected element - their members become individually selectable again.
     */
    public void ungroupSelection() {
        final List<ElementGroup> updated = definition.groups().stream()
                .filter(group -> group.memberIds().stream().noneMatch(selectedElementIds::contains))
                .toList();

        // If no group contained a selected element, the definition is left as it is and the
        // session is not marked dirty.
        if (updated.size() == definition.groups().size()) {
            return;
        }

        definition = definition.withGroups(updated);
        dirty = true;
    }

    /**
     * @param elementId an element id
     * @return whether that element is currently part of a group
     */
    public boolean isGrouped(final String elementId) {
        return definition.groups().stream().anyMatch(group -> group.contains(elementId));
    }

    /**
     * Clears the selection.
     */
    public void clearSelection() {
        selectedElementIds.clear();
    }

    /**
     * Appends a new element; the caller is responsible for unique ids.
     *
     * @param element the element to add
     */
    public void addElement(final GuiElement element) {
        final List<GuiElement> updated = new ArrayList<>(definition.elements());
        updated.add(element);
        definition = definition.withElements(updated);
        dirty = true;
    }

    /**
     * Replaces the element sharing {@code updatedElement}'s id, leaving every other element untouched.
     *
     * @param updatedElement the new version of that element
     */
    public void replaceElement(final GuiElement updatedElement) {
        final List<GuiElement> updated = new ArrayList<>(definition.elements());

        // Only the first element with a matching id is replaced. With no match the list stays the
        // same, but the session is still marked dirty.
        for (int i = 0; i < updated.size(); i++) {
            if (updated.get(i).id().equals(updatedElement.id())) {
                updated.set(i, updatedElement);
                break;
            }
        }

        definition = definition.withElements(updated);
        dirty = true;
    }

    /**
     * @param elementId the element id to find
     * @return the element with that id, or empty if none - e.g. because it was just removed
     */
    public Optional<GuiElement> findElement(final String elementId) {
        return definition.elements().stream()
                .filter(e -> e.id().equals(elementId))
                .findFirst();
    }

    /**
     * Removes the element with the given id - a no-op if nothing has that id - and cleans it out of any group it belonged
     * to too, dropping a group once it falls too small to mean anything.
     *
     * @param elementId the id of the element to delete
     */
    public void removeElement(final String elementId) {
        final List<GuiElement> updated = new ArrayList<>(definition.elements());
        // This removes every element carrying the id, not just the first one.
        updated.removeIf(e -> e.id().equals(elementId));
        definition = definition.withElements(updated);

        // Groups are pruned only after the element list is updated. A group left with too few
        // members is dropped.
        definition = definition.withGroups(definition.groups().stream()
                .map(group -> group.without(elementId))
                .filter(ElementGroup::isMeaningful)
                .toList());

        // Group mates of the removed element stay selected.
        selectedElementIds.remove(elementId);
        dirty = true;
    }

    /**
     * Replaces the whole animation set.
     *
     * @param animations the new animation definitions
     */
    public void replaceAnimations(final List<AnimationDefinition> animations) {
        definition = definition.withAnimations(animations);
        dirty = true;
    }

    /**
     * Marks the session dirty without changing the definition.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Marks the start of an edit, so {@link #undo} can restore the state before it. Edits sharing the exact same
     * {@code opTag} coalesce into a single undo entry - that way dragging a slider (which re-applies its value
     * repeatedly) records one step for the whole drag instead of flooding history. Any other op (a different tag, or
     * {@code null}) records a fresh snapshot. An undo or redo clears the burst, so the first edit after it - whatever
     * its tag - always opens a new entry.
     *
     * @param opTag a stable identifier for the burst, or {@code null} for a one-shot edit (always a new entry)
     */
    public void beginChange(final String opTag) {
        // Only a repeated non-null tag coalesces. Storing null here also closes any open burst.
        final boolean coalesce = opTag != null && opTag.equals(currentOpTag);
        currentOpTag = opTag;

        if (coalesce) {
            return;
        }

        // This snapshots the state before the change, so callers must call beginChange before they
        // mutate anything.
        undoStack.push(definition);
        redoStack.clear(); // a new edit invalidates anything previously undone

        // push adds to the front, so removeLast drops the oldest snapshots. A 101st entry evicts
        // the first.
        while (undoStack.size() > MAX_HISTORY) {
            undoStack.removeLast();
        }
    }

    /**
     * Reverts to the most recent undo snapshot, pushing the current state onto the redo stack.
     *
     * @return whether anything was undone
     */
    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }

        // The current state is saved onto redo before it is replaced, so redo can return to it.
        redoStack.push(definition);
        definition = undoStack.pop();
        afterHistoryJump();
        return true;
    }

    /**
     * Re-applies the most recently undone state, pushing the current state back onto the undo stack.
     *
     * @return whether anything was redone
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }

        undoStack.push(definition);
        definition = redoStack.pop();
        afterHistoryJump();
        return true;
    }

    /**
     * Common bookkeeping after an undo/redo jump: mark dirty, drop selection that no longer resolves, and end any burst.
     */
    private void afterHistoryJump() {
        dirty = true;
        currentOpTag = null;
        // Ids whose element no longer exists in the restored definition are dropped from the
        // selection.
        selectedElementIds.removeIf(id -> findElement(id).isEmpty());
    }
}
