/*
 * Runs one screen in two modes. PLAY shows a GUI definition and turns clicks, slider drags and
 * text submissions into packets to the server. EDIT lets the user place, move, resize, rotate,
 * group, copy and animate elements, and sends the edited definition back from method_25432 when
 * there are unsaved changes. In EDIT the elements live in an EditSession: tools call beginChange,
 * then add, replace or remove elements, and undo and redo roll those changes back. In PLAY they
 * live in liveDefinition, which applyLiveRefresh and slider drags replace. The mouse and key
 * overrides test the open tools in a fixed priority order and keep drag state in fields that the
 * matching release clears, while closePopup tears down popup widget lists together.
 */
package org.test.advanced_text_display.client.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.test.advanced_text_display.client.anim.AnimationRuntime;
import org.test.advanced_text_display.client.hud.UiOverlayState;
import org.test.advanced_text_display.client.screen.edit.AddElementPopup;
import org.test.advanced_text_display.client.screen.edit.AnimationPanel;
import org.test.advanced_text_display.client.screen.edit.AssetPicker;
import org.test.advanced_text_display.client.screen.edit.AssetSlot;
import org.test.advanced_text_display.client.screen.edit.EditSession;
import org.test.advanced_text_display.client.screen.edit.EditorToast;
import org.test.advanced_text_display.client.screen.edit.ElementClipboard;
import org.test.advanced_text_display.client.screen.edit.ElementPropertyPanel;
import org.test.advanced_text_display.client.screen.edit.TimelineWidget;
import org.test.advanced_text_display.client.screen.layout.LayoutMath;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationTrack;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;
import org.test.advanced_text_display.data.element.TextfieldValueType;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.network.ModPackets;
import org.test.advanced_text_display.network.payload.ButtonClickC2SPayload;
import org.test.advanced_text_display.network.payload.SaveGuiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SaveUiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SubmitTextfieldC2SPayload;

/**
 * Works in two coordinate spaces. In canvas pixels, element bounds resolve against the full
 * field_22789 by field_22790 size. In screen pixels, widgets, popups and the toolbar sit. canvasX
 * and canvasY map screen to canvas using editorZoom and the pan, in EDIT only, and method_25394
 * applies the inverse transform while drawing. Element hit tests in EDIT therefore convert the
 * mouse first, while panel, picker and toolbar tests use the raw mouse position.
 */
@Environment(EnvType.CLIENT)
public class AdvancedGuiScreen extends class_437 {

    /**
     * All toolbar buttons share one row whose top is field_22790 minus ADD_BUTTON_MARGIN minus
     * ADD_BUTTON_SIZE. With a screen height of 240 that puts them at y = 210.
     */
    private static final int ADD_BUTTON_SIZE = 20;
    private static final int ADD_BUTTON_MARGIN = 10;
    private static final int PRIORITY_BUTTON_WIDTH = 90;
    private static final int POPUP_GAP_ABOVE_BUTTON = 4;
    private static final int MIN_TEXTFIELD_WIDTH = 60;
    private static final int MIN_TEXTFIELD_HEIGHT = 20;
    /**
     * Side of the square handle drawn at the resize corner of the selected element; half of it, 6,
     * is the offset that centres the handle on the corner.
     */
    private static final int RESIZE_HANDLE_SIZE = 12;
    private static final int TIMELINE_MARGIN = 4;
    /**
     * The marquee fill has alpha 40, so elements stay visible under the selection band while its
     * border, at alpha 200, marks the edge.
     */
    private static final ColorRGBA MARQUEE_FILL = new ColorRGBA(120, 180, 255, 40);
    private static final ColorRGBA MARQUEE_BORDER = new ColorRGBA(140, 200, 255, 200);
    private static final int ROTATE_HANDLE_SIZE = 8;
    private static final int ROTATE_HANDLE_GAP = 12;
    private static final ColorRGBA ROTATE_HANDLE_COLOR = new ColorRGBA(120, 220, 160, 255);
    /**
     * While Shift is held during a rotation drag, the angle is rounded to the nearest multiple of
     * this. For example, 22 degrees becomes 15 and 23 degrees becomes 30.
     */
    private static final float ROTATE_SNAP_DEGREES = 15f;
    /**
     * Extra pixels on each side when hit testing the element resize and rotate handles and the
     * panel resize handle. A 12-pixel handle therefore catches presses across 22 pixels.
     */
    private static final int RESIZE_HIT_MARGIN = 5;
    /**
     * Floor for width and height fractions during a resize drag, so dragging past the opposite
     * edge leaves a sliver rather than a zero or negative size.
     */
    private static final float MIN_ELEMENT_FRACTION = 0.01f;
    private static final int SUBMIT_BUTTON_TEXT_PADDING = 12;
    private static final int TEXTFIELD_TEXT_PADDING = 4;
    private static final int PROPERTY_PANEL_X = 40;
    private static final int PROPERTY_PANEL_Y = 40;
    private static final int POPUP_BACKDROP_PADDING = 6;
    private static final int POPUP_TITLE_HEIGHT = 14;
    private static final ColorRGBA POPUP_BACKDROP_COLOR = ColorRGBA.fromPackedARGB(BbsTheme.PANEL);
    private static final ColorRGBA PANEL_HEADER_COLOR = ColorRGBA.fromPackedARGB(BbsTheme.HEADER);
    private static final int PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT = 60;
    private static final int PROPERTY_PANEL_BOTTOM_MARGIN = 20;
    private static final int PANEL_RESIZE_HANDLE_SIZE = 12;
    /**
     * Pixels scrolled per unit of wheel delta in the property panel and the asset picker. A delta
     * of 1.0 moves content 24 pixels.
     */
    private static final int SCROLL_STEP = 24;
    /**
     * Paste and duplicate add this to both offset fractions, so the copy lands slightly right of
     * and below its source instead of exactly on top of it.
     */
    private static final float PASTE_OFFSET_FRACTION = 0.02f;
    private static final ColorRGBA PANEL_RESIZE_HANDLE_COLOR = new ColorRGBA(120, 180, 255, 255);
    private static final int PANEL_SCROLLBAR_WIDTH = 4;
    private static final int PANEL_SCROLLBAR_GAP = 3;
    private static final int PANEL_SCROLLBAR_MIN_THUMB = 12;
    private static final int PANEL_SCROLLBAR_HIT_MARGIN = 3;
    private static final ColorRGBA PANEL_SCROLLBAR_TRACK_COLOR = new ColorRGBA(30, 30, 30, 160);
    private static final ColorRGBA PANEL_SCROLLBAR_THUMB_COLOR = new ColorRGBA(170, 170, 170, 220);
    private static final int GRID_BUTTON_WIDTH = 70;
    private static final int COORDS_BUTTON_WIDTH = 90;
    /**
     * Snap distance in screen pixels. snapRectToGuides divides it by editorZoom, so the same
     * on-screen distance triggers a snap at any zoom, with a floor of 2 canvas pixels.
     */
    private static final float SNAP_THRESHOLD_PX = 6f;
    private static final ColorRGBA SNAP_GUIDE_COLOR = new ColorRGBA(255, 90, 200, 220);
    private static final ColorRGBA COORDS_TEXT_COLOR = new ColorRGBA(255, 255, 255, 180);
    private static final int ZOOM_BUTTON_WIDTH = 95;
    /**
     * Zoom limits for the edit canvas. zoomAt clamps the product of the current zoom and its
     * factor into this range.
     */
    private static final float MIN_EDITOR_ZOOM = 0.25f;
    private static final float MAX_EDITOR_ZOOM = 5.0f;
    /**
     * The in and out factors are reciprocals (1.25 × 0.8 = 1.0), so one zoom-in click followed by
     * one zoom-out click returns to the same zoom when neither hits a limit.
     */
    private static final float ZOOM_IN_FACTOR = 1.25f;
    private static final float ZOOM_OUT_FACTOR = 0.8f;

    private static final ColorRGBA EDITOR_OUTSIDE_COLOR = new ColorRGBA(12, 12, 14, 255);
    private static final int ASSET_PICKER_GAP = 10;
    private static final int ASSET_PICKER_VIEWPORT_HEIGHT = 200;
    private static final int COLOR_PICKER_WIDTH = 152;
    private static final int COLOR_PICKER_PAD = 6;
    private static final int COLOR_SWATCH_H = 16;
    private static final int COLOR_ROW_H = 16;
    private static final int COLOR_TRACK_H = 6;
    private static final int COLOR_LABEL_W = 12;
    private static final int COLOR_VALUE_W = 26;
    /**
     * Indices line up with colorChannels and COLOR_CHANNEL_TINTS: 0 red, 1 green, 2 blue, 3 alpha.
     */
    private static final char[] COLOR_CHANNEL_LABELS = { 'R', 'G', 'B', 'A' };
    private static final ColorRGBA[] COLOR_CHANNEL_TINTS = {
            new ColorRGBA(220, 60, 60, 255),
            new ColorRGBA(60, 200, 60, 255),
            new ColorRGBA(80, 120, 255, 255),
            new ColorRGBA(200, 200, 200, 255)
    };

    /**
     * The sort is stable, so elements with equal zIndex keep their list order and later ones are
     * drawn on top. hitTestOrder relies on this to test them in the opposite order.
     */
    private static final Comparator<GuiElement> RENDER_ORDER =
            Comparator.comparingInt(GuiElement::zIndex);

    /**
     * Seeds the EditSession the first time method_25426 runs in EDIT, supplies the textfields
     * built in PLAY and gives the name that guiName reports and that payloads carry.
     */
    private final GuiDefinition initialDefinition;
    /**
     * The PLAY-mode copy of the definition. applyLiveRefresh swaps it wholesale and
     * replaceLiveElement swaps single elements, such as a slider whose value text changed during a
     * drag.
     */
    private GuiDefinition liveDefinition;
    private final GuiScreenMode mode;
    private final boolean canClose;
    private final EditTarget editTarget;

    /**
     * The UI wrapper around the definition when editTarget is UI. The priority buttons change it,
     * and method_25432 merges it with the edited definition to save. When the constructor gets
     * null it holds an empty UI named after the definition.
     */
    private UiDefinition originalUi;

    /**
     * Stays null in PLAY and until method_25426 first runs in EDIT, so currentDefinition falls
     * back to liveDefinition in those cases.
     */
    private @Nullable EditSession editSession;
    private @Nullable BbsButton priorityButton;

    private boolean snapEnabled = false;
    /**
     * Canvas x and y of the alignment line the last snap chose, or null when nothing snapped. Only
     * drawn while an element drag is in progress.
     */
    private @Nullable Integer snapGuideX;
    private @Nullable Integer snapGuideY;

    private boolean coordsEnabled = false;

    /**
     * Screen position equals canvas position × editorZoom + pan on each axis. canvasX and canvasY
     * invert this, and zoomAt updates all three together.
     */
    private boolean zoomModeActive = false;
    private float editorZoom = 1.0f;
    private float editorPanX = 0f;
    private float editorPanY = 0f;

    /**
     * Starts false, so the toolbar widgets are created hidden and first appear when the grave
     * accent key toggles them.
     */
    private boolean toolbarVisible;
    private final List<class_339> toolbarWidgets = new ArrayList<>();

    /**
     * Every widget registered for the add popup or for an open panel, including the panel's
     * scrollable fields. An empty list means no such popup is up, and a non-empty list without
     * panelOpen means the add popup is showing.
     */
    private final List<class_339> popupWidgets = new ArrayList<>();

    /**
     * Id of the slider being dragged in PLAY and the value last computed for it. submitSlider
     * sends that value on release.
     */
    private @Nullable String draggingSliderId;
    private float draggingSliderValue;

    /**
     * A move drag keeps the mouse position and the bounds of every selected element at press time.
     * Each drag event then recomputes positions from that snapshot rather than adding up per-event
     * deltas.
     */
    private @Nullable String draggingElementId;
    private double dragStartMouseX;
    private double dragStartMouseY;
    private Map<String, RelativeRect> dragStartBounds = Map.of();

    /**
     * Same snapshot approach as the move drag, used by applyResize.
     */
    private @Nullable String resizingElementId;
    private double resizeStartMouseX;
    private double resizeStartMouseY;
    private Map<String, RelativeRect> resizeStartBounds = Map.of();

    /**
     * Screen position of the panel's top-left corner. propertyPanelScrollY records how far the
     * scrollable widgets have already been shifted up, so the next scroll moves them only by the
     * difference.
     */
    private int propertyPanelX;
    private int propertyPanelY;
    private boolean draggingPropertyPanel;
    private double panelDragLastX;
    private double panelDragLastY;
    private List<class_339> propertyPanelScrollableWidgets = List.of();
    private int propertyPanelViewportHeight;
    private int propertyPanelContentHeight;
    private int propertyPanelScrollY;
    private boolean resizingPropertyPanelViewport;
    private double panelResizeDragLastY;
    private boolean draggingPanelScrollbar;
    private double scrollbarGrabOffsetY;
    /**
     * Set by the first Delete press without Shift, so a second press deletes. closePopup clears
     * it, which a completed delete also triggers.
     */
    private boolean keyboardDeleteArmed;
    /**
     * Id of the element the property panel shows, or null. Together with animationPanelOpen it
     * decides panelOpen.
     */
    private @Nullable String propertyPanelElementId;
    private boolean animationPanelOpen;
    /**
     * Index into the definition's animation list that the timeline edits. -1 means no animation is
     * chosen and no timeline is built.
     */
    private int selectedAnimationIndex = -1;

    private final AnimationRuntime animations = new AnimationRuntime();
    /**
     * While true in EDIT, animationsActive is true and the canvas plays animations instead of
     * showing the base pose or a scrubbed pose.
     */
    private boolean animationPreview;
    private @Nullable TimelineWidget timeline;

    private boolean marqueeActive;
    private int marqueeStartX;
    private int marqueeStartY;
    private int marqueeCurrentX;
    private int marqueeCurrentY;
    /**
     * Ids that were selected when a Ctrl marquee began. Each marquee update starts again from this
     * set, so shrinking the band releases elements it no longer covers but keeps these.
     */
    private Set<String> marqueeBaseSelection = Set.of();

    /**
     * The animation list as it was when the move drag began. dragAnimationsWithElements shifts
     * keyframes from this copy, so repeated drag events don't compound the shift.
     */
    private List<AnimationDefinition> dragStartAnimations = List.of();

    /**
     * A rotation drag follows the cursor angle around the grabbed element. The per-event steps are
     * added into rotateTotalSwing, and each selected element gets its start rotation plus that
     * swing.
     */
    private @Nullable String rotatingElementId;
    private double rotateLastCursorAngle;
    private double rotateTotalSwing;
    private Map<String, Float> rotateStartDegrees = Map.of();

    /**
     * Text typed into PLAY-mode input boxes, keyed by element id. Each box writes into it on
     * change and is refilled from it when the widgets are rebuilt, so text survives a rebuild.
     */
    private final Map<String, String> textfieldValues = new HashMap<>();

    private boolean assetPickerOpen;
    private AssetSlot assetPickerSlot = AssetSlot.SPRITE;
    /**
     * The picker's widgets are kept in two lists: static header widgets and scrollable result
     * rows. assetPickerWidgetsX and assetPickerWidgetsY record where both lists were built, so
     * they can be moved by a delta when the panel moves.
     */
    private List<class_339> assetPickerStaticWidgets = List.of();
    private List<class_339> assetPickerResultWidgets = List.of();
    private AssetPicker.PickerState assetPickerState = AssetPicker.PickerState.initial();
    private int assetPickerResultsTop;
    private int assetPickerContentHeight;
    private int assetPickerScrollY;
    private int assetPickerWidgetsX;
    private int assetPickerWidgetsY;

    private boolean colorPickerOpen;
    /**
     * Current red, green, blue and alpha, each 0 to 255. colorPickerOnChosen receives a new colour
     * after every change, and draggingColorChannel is the channel under a slider drag, or -1.
     */
    private final int[] colorChannels = new int[4];
    private @Nullable Consumer<Optional<ColorRGBA>> colorPickerOnChosen;
    private int colorPickerX;
    private int colorPickerY;
    private int draggingColorChannel = -1;

    public AdvancedGuiScreen(GuiDefinition definition, GuiScreenMode mode, boolean canClose) {
        this(definition, mode, canClose, EditTarget.GUI, null);
    }

    public AdvancedGuiScreen(GuiDefinition definition, GuiScreenMode mode, boolean canClose, EditTarget editTarget) {
        this(definition, mode, canClose, editTarget, null);
    }

    /**
     * A null originalUi becomes UiDefinition.empty for the definition's name. This keeps
     * originalUi non-null for the priority buttons and the UI save path.
     */
    public AdvancedGuiScreen(GuiDefinition definition, GuiScreenMode mode, boolean canClose, EditTarget editTarget, @Nullable UiDefinition originalUi) {
        super(class_2561.method_43470(definition.name()));
        this.initialDefinition = definition;
        this.liveDefinition = definition;
        this.mode = mode;
        this.canClose = canClose;
        this.editTarget = editTarget;
        this.originalUi = originalUi != null ? originalUi : UiDefinition.empty(definition.name());
    }

    /**
     * Can run more than once on one screen instance: the widget set is rebuilt each time, while
     * editSession is created only when it is still null, so edits and undo history carry over.
     * Sprite frame data from the current elements is handed to SpriteTextureCache first, before
     * any widget is built. In PLAY only the textfield widgets are added.
     */
    @Override
    protected void method_25426() {
        SpriteTextureCache.rememberFramesFrom(currentDefinition().elements());

        if (mode == GuiScreenMode.EDIT) {
            boolean firstInit = editSession == null;
            if (firstInit) {
                editSession = new EditSession(this.initialDefinition);
            }
            // Cleared before re-adding so toolbarWidgets holds only the buttons of this run, which
            // toggleToolbar then shows or hides.
            toolbarWidgets.clear();
            addAddButton();
            if (editTarget == EditTarget.UI) {
                addPriorityButton();
            }
            addGridButton();
            addCoordsButton();
            addZoomButton();
            // On later runs the property panel is reopened for the element it showed, if that
            // element still exists. It comes back at the default position. An open animation panel
            // is rebuilt in place and an open add popup is reopened above the new add button.
            if (!firstInit) {
                if (animationPanelOpen) {
                    openAnimationPanel();
                } else if (propertyPanelElementId == null && !popupWidgets.isEmpty()) {
                    openAddPopup(ADD_BUTTON_MARGIN, addPopupY());
                }
                Optional.ofNullable(propertyPanelElementId)
                        .flatMap(editSession::findElement)
                        .ifPresent(this::openPropertyPanel);
            }
        } else {
            addTextfieldWidgets();
        }
    }

    /**
     * The button's own press action adds 1. A right-click over it is caught in method_25402 before
     * widgets see the event and calls decrementPriority. Each change marks the session dirty so
     * method_25432 sends the UI.
     */
    private void addPriorityButton() {
        int x = priorityButtonX();
        int y = priorityButtonY();
        priorityButton = new BbsButton(x, y, PRIORITY_BUTTON_WIDTH, ADD_BUTTON_SIZE,
                class_2561.method_43470("Priority: " + originalUi.priority()),
                () -> {
                    originalUi = originalUi.withPriority(originalUi.priority() + 1);
                    editSession.markDirty();
                    priorityButton.method_25355(class_2561.method_43470("Priority: " + originalUi.priority()));
                });
        priorityButton.method_47400(class_7919.method_47407(class_2561.method_43470("Left-click: +1   Right-click: -1")));
        method_37063(priorityButton);
        // New toolbar buttons take the current toolbarVisible, so a rebuild while the toolbar is
        // hidden keeps them hidden.
        priorityButton.field_22764 = toolbarVisible;
        toolbarWidgets.add(priorityButton);
    }

    private void decrementPriority() {
        originalUi = originalUi.withPriority(originalUi.priority() - 1);
        editSession.markDirty();
        priorityButton.method_25355(class_2561.method_43470("Priority: " + originalUi.priority()));
    }

    /**
     * Sits right of the add button: 10 + 20 + 4 = 34.
     */
    private int priorityButtonX() {
        return ADD_BUTTON_MARGIN + ADD_BUTTON_SIZE + ADD_BUTTON_GAP;
    }

    private int priorityButtonY() {
        return this.field_22790 - ADD_BUTTON_MARGIN - ADD_BUTTON_SIZE;
    }

    /**
     * Mirrors the button's placement and only matches while the button exists and the toolbar is
     * visible. A right-click on a hidden button therefore falls through to the canvas.
     */
    private boolean isInPriorityButton(double mouseX, double mouseY) {
        if (editTarget != EditTarget.UI || priorityButton == null || !toolbarVisible) {
            return false;
        }
        int x = priorityButtonX();
        int y = priorityButtonY();
        return mouseX >= x && mouseX < x + PRIORITY_BUTTON_WIDTH && mouseY >= y && mouseY < y + ADD_BUTTON_SIZE;
    }

    /**
     * First tool button after the add button, pushed past the priority button in UI mode. The grid
     * button lands at x = 34 without it and at 34 + 90 + 4 = 128 with it; coords then follow at
     * 108 or 202, and zoom at 202 or 296.
     */
    private int firstToolButtonX() {
        int base = ADD_BUTTON_MARGIN + ADD_BUTTON_SIZE + ADD_BUTTON_GAP;
        return editTarget == EditTarget.UI ? base + PRIORITY_BUTTON_WIDTH + ADD_BUTTON_GAP : base;
    }

    /**
     * A compile-time constant, so declaring it after the methods that read it changes nothing.
     */
    private static final int ADD_BUTTON_GAP = 4;

    private void addGridButton() {
        int x = gridButtonX();
        int y = this.field_22790 - ADD_BUTTON_MARGIN - ADD_BUTTON_SIZE;
        BbsButton button = new BbsButton(x, y, GRID_BUTTON_WIDTH, ADD_BUTTON_SIZE, gridButtonLabel(), () -> {});
        // The action is set after construction because the lambda needs the button itself to
        // update its label.
        button.setOnPress(() -> {
            snapEnabled = !snapEnabled;
            button.method_25355(gridButtonLabel());
        });
        method_37063(button);
        button.field_22764 = toolbarVisible;
        toolbarWidgets.add(button);
    }

    private class_2561 gridButtonLabel() {
        return class_2561.method_43470("Snap: " + (snapEnabled ? "ON" : "OFF"));
    }

    private int gridButtonX() {
        return firstToolButtonX();
    }

    private void addCoordsButton() {
        int x = coordsButtonX();
        int y = this.field_22790 - ADD_BUTTON_MARGIN - ADD_BUTTON_SIZE;
        BbsButton button = new BbsButton(x, y, COORDS_BUTTON_WIDTH, ADD_BUTTON_SIZE, coordsButtonLabel(), () -> {});
        button.setOnPress(() -> {
            coordsEnabled = !coordsEnabled;
            button.method_25355(coordsButtonLabel());
        });
        method_37063(button);
        button.field_22764 = toolbarVisible;
        toolbarWidgets.add(button);
    }

    private class_2561 coordsButtonLabel() {
        return class_2561.method_43470("Coords: " + (coordsEnabled ? "ON" : "OFF"));
    }

    private int coordsButtonX() {
        return gridButtonX() + GRID_BUTTON_WIDTH + ADD_BUTTON_GAP;
    }

    private void addZoomButton() {
        int x = zoomButtonX();
        int y = this.field_22790 - ADD_BUTTON_MARGIN - ADD_BUTTON_SIZE;
        BbsButton button = new BbsButton(x, y, ZOOM_BUTTON_WIDTH, ADD_BUTTON_SIZE, zoomButtonLabel(), () -> {});
        button.setOnPress(() -> {
            zoomModeActive = !zoomModeActive;
            button.method_25355(zoomButtonLabel());
        });
        method_37063(button);
        button.field_22764 = toolbarVisible;
        toolbarWidgets.add(button);
    }

    private class_2561 zoomButtonLabel() {
        return class_2561.method_43470("🔎 " + (zoomModeActive ? "ON" : "OFF"));
    }

    private int zoomButtonX() {
        return coordsButtonX() + COORDS_BUTTON_WIDTH + ADD_BUTTON_GAP;
    }

    /**
     * True as soon as zoom or pan differs from identity. method_25394 then paints the whole screen
     * dark first, since the scaled or shifted canvas no longer covers it.
     */
    private boolean isEditorZoomed() {
        return editorZoom != 1.0f || editorPanX != 0f || editorPanY != 0f;
    }

    /**
     * Inverse of the render transform. At zoom 2 with pan x 40, screen x 140 maps to canvas x 50.
     * In PLAY it returns the input unchanged.
     */
    private double canvasX(double screenX) {
        return mode == GuiScreenMode.EDIT ? (screenX - editorPanX) / editorZoom : screenX;
    }

    private double canvasY(double screenY) {
        return mode == GuiScreenMode.EDIT ? (screenY - editorPanY) / editorZoom : screenY;
    }

    /**
     * Keeps the canvas point under the cursor fixed. From zoom 1, pan 0, zooming in at screen x
     * 100 gives zoom 1.25 and pan 100 − 1.25 × 100 = −25, and (100 + 25) / 1.25 = 100 again. The
     * ratio of new to old zoom is used rather than the raw factor, so at a zoom limit the applied
     * ratio is 1 and the pan stays put.
     */
    private void zoomAt(double screenX, double screenY, float factor) {
        float newZoom = Math.max(MIN_EDITOR_ZOOM, Math.min(MAX_EDITOR_ZOOM, editorZoom * factor));
        float applied = newZoom / editorZoom;

        editorPanX = (float) (screenX - applied * (screenX - editorPanX));
        editorPanY = (float) (screenY - applied * (screenY - editorPanY));
        editorZoom = newZoom;
    }

    private void resetEditorZoom() {
        editorZoom = 1.0f;
        editorPanX = 0f;
        editorPanY = 0f;
    }

    /**
     * Called inside the canvas transform, so the guides span the canvas height or width and move
     * with zoom and pan.
     */
    private void renderSnapGuides(class_332 graphics) {
        if (draggingElementId == null) {
            return;
        }
        if (snapGuideX != null) {
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(snapGuideX, 0, 1, this.field_22790),
                    SNAP_GUIDE_COLOR);
        }
        if (snapGuideY != null) {
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(0, snapGuideY, this.field_22789, 1),
                    SNAP_GUIDE_COLOR);
        }
    }

    /**
     * Checks the dragged rect's left, centre and right (then top, centre and bottom) against every
     * target from alignTargets. It keeps the smallest offset strictly under the threshold; an
     * equal distance found later does not replace an earlier one. At zoom 1 the threshold is 6, so
     * a left edge at 97 snaps to a target at 100 (offset 3) and one at 94 does not. The move is
     * applied by converting the snapped left and top back into offset fractions for the bounds'
     * own anchor.
     */
    private RelativeRect snapRectToGuides(RelativeRect bounds) {
        if (!snapEnabled) {
            snapGuideX = null;
            snapGuideY = null;
            return bounds;
        }
        PixelRect r = LayoutMath.resolve(bounds, this.field_22789, this.field_22790);
        float threshold = Math.max(2f, SNAP_THRESHOLD_PX / editorZoom);

        int[] draggedX = { r.left(), r.left() + r.width() / 2, r.right() };
        int bestDx = 0;
        float bestAbsX = threshold;
        // Cleared before each search so a rect with no target in range shows no guide. The drag
        // loop calls this once per selected element, so the guides end up showing the last element
        // processed.
        snapGuideX = null;
        for (int dragged : draggedX) {
            for (int target : alignTargets(true)) {
                int diff = target - dragged;
                if (Math.abs(diff) < bestAbsX) {
                    bestAbsX = Math.abs(diff);
                    bestDx = diff;
                    snapGuideX = target;
                }
            }
        }

        int[] draggedY = { r.top(), r.top() + r.height() / 2, r.bottom() };
        int bestDy = 0;
        float bestAbsY = threshold;
        snapGuideY = null;
        for (int dragged : draggedY) {
            for (int target : alignTargets(false)) {
                int diff = target - dragged;
                if (Math.abs(diff) < bestAbsY) {
                    bestAbsY = Math.abs(diff);
                    bestDy = diff;
                    snapGuideY = target;
                }
            }
        }

        return bounds.withOffset(
                LayoutMath.offsetXFractionForLeft(r.left() + bestDx, bounds, this.field_22789),
                LayoutMath.offsetYFractionForTop(r.top() + bestDy, bounds, this.field_22790));
    }

    /**
     * Targets are the canvas edges and centre, plus the edges and centre of every element not
     * currently selected. Selected elements are left out so a dragged group never snaps to its own
     * members. Element rects use base bounds, not the animated pose.
     */
    private List<Integer> alignTargets(boolean horizontal) {
        List<Integer> targets = new ArrayList<>();
        int extent = horizontal ? this.field_22789 : this.field_22790;
        targets.add(0);
        targets.add(extent / 2);
        targets.add(extent);

        Set<String> selected = editSession.selectedElementIds();
        for (GuiElement element : editSession.definition().elements()) {
            if (selected.contains(element.id())) {
                continue;
            }
            PixelRect elementRect = resolveRect(element, this.field_22789, this.field_22790);
            if (horizontal) {
                targets.add(elementRect.left());
                targets.add(elementRect.left() + elementRect.width() / 2);
                targets.add(elementRect.right());
            } else {
                targets.add(elementRect.top());
                targets.add(elementRect.top() + elementRect.height() / 2);
                targets.add(elementRect.bottom());
            }
        }
        return targets;
    }

    /**
     * All copies share one beginChange call, made before the loop. Each copy gets a fresh UUID and
     * the paste offset, and the selection becomes exactly the pasted elements. Elements not
     * allowed for this edit target are counted as skipped: with three copied and two allowed the
     * toast reads "Pasted 2 elements (1 skipped, incompatible here)".
     */
    private void pasteFromClipboard() {
        List<GuiElement> clipboard = ElementClipboard.getAll();
        if (clipboard.isEmpty()) {
            EditorToast.show("Nothing copied yet");
            return;
        }
        List<GuiElement> allowed = clipboard.stream()
                .filter(element -> AddElementPopup.isAllowedFor(element, editTarget))
                .toList();
        if (allowed.isEmpty()) {
            EditorToast.show("Can't paste " + (clipboard.size() == 1
                    ? "a " + clipboard.get(0).typeKey()
                    : "these") + " here");
            return;
        }

        editSession.beginChange(null);
        editSession.clearSelection();
        for (GuiElement copied : allowed) {
            RelativeRect bounds = copied.bounds();
            RelativeRect offsetBounds = bounds.withOffset(
                    bounds.offsetXFraction() + PASTE_OFFSET_FRACTION,
                    bounds.offsetYFraction() + PASTE_OFFSET_FRACTION);
            GuiElement pasted = copied.withId(UUID.randomUUID().toString()).withBounds(offsetBounds);
            editSession.addElement(pasted);
            editSession.toggleSelection(pasted.id());
        }
        int skipped = clipboard.size() - allowed.size();
        String message = allowed.size() == 1
                ? "Pasted"
                : "Pasted " + allowed.size() + " elements";
        EditorToast.show(skipped > 0 ? message + " (" + skipped + " skipped, incompatible here)" : message);
    }

    /**
     * Returns the session's definition once one exists, otherwise liveDefinition. That covers PLAY
     * and EDIT before the first method_25426 call.
     */
    private GuiDefinition currentDefinition() {
        return editSession != null ? editSession.definition() : liveDefinition;
    }

    /**
     * Ignored in EDIT, so a refresh cannot replace work held in the edit session.
     */
    public void applyLiveRefresh(GuiDefinition refreshed) {
        if (mode == GuiScreenMode.PLAY) {
            this.liveDefinition = refreshed;
        }
    }

    public String guiName() {
        return initialDefinition.name();
    }

    /**
     * Allows closing in EDIT regardless of canClose. In PLAY it follows the constructor flag.
     */
    @Override
    public boolean method_25422() {
        return mode == GuiScreenMode.EDIT || canClose;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Sends nothing unless the mode is EDIT and the session is dirty. For a UI, hidden and
     * hideOnF1 come from the newest overlay state known under the UI's name, falling back to
     * originalUi, while priority and the rest come from originalUi. UiEditorSupport.unwrap then
     * combines that with the edited definition before it is serialised. A GUI is serialised
     * directly. super.method_25432 runs in every case.
     */
    @Override
    public void method_25432() {
        if (mode == GuiScreenMode.EDIT && editSession != null && editSession.isDirty()) {
            GuiDefinition finalDefinition = editSession.definition();
            if (editTarget == EditTarget.UI) {
                UiDefinition latestKnown = UiOverlayState.get(originalUi.name()).orElse(originalUi);
                UiDefinition forSave = originalUi
                        .withHidden(latestKnown.hidden())
                        .withHideOnF1(latestKnown.hideOnF1());
                String json = UiDefinitionStorage.toJson(UiEditorSupport.unwrap(finalDefinition, forSave));
                ClientPlayNetworking.send(new SaveUiDefinitionC2SPayload(json));
            } else {
                ClientPlayNetworking.send(new SaveGuiDefinitionC2SPayload(DefinitionStorage.toJson(finalDefinition)));
            }
        }
        super.method_25432();
    }

    /**
     * Left empty, so this class draws nothing here. The backdrop is the definition's tint, which
     * method_25394 draws under the canvas transform.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws in layers. The canvas is drawn under the pushed transform (translate by pan, then
     * scale by zoom): tint, elements in RENDER_ORDER, selection borders, handles, snap guides and
     * marquee. After the pop, screen-space layers follow: coordinates, popup backdrop and panel
     * parts, asset picker, colour picker, then the registered widgets via super. In PLAY the
     * sprite tooltip goes last so it sits above everything.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        GuiDefinition definition = currentDefinition();
        boolean editCanvas = mode == GuiScreenMode.EDIT;

        if (editCanvas && isEditorZoomed()) {
            PanelRenderer.renderBackground(graphics, new PixelRect(0, 0, this.field_22789, this.field_22790), EDITOR_OUTSIDE_COLOR);
        }

        graphics.method_51448().pushMatrix();
        if (editCanvas) {
            graphics.method_51448().translate(editorPanX, editorPanY);
            graphics.method_51448().scale(editorZoom, editorZoom);
        }

        PanelRenderer.renderBackground(graphics, new PixelRect(0, 0, this.field_22789, this.field_22790), definition.backgroundTint());

        int canvasMouseX = (int) Math.round(canvasX(mouseX));
        int canvasMouseY = (int) Math.round(canvasY(mouseY));
        // The mouse is converted to canvas space once so hover tests match the scaled canvas. The
        // animation runtime is advanced once per frame, before any element asks it for a pose.
        List<GuiElement> inRenderOrder = definition.elements().stream().sorted(RENDER_ORDER).toList();
        boolean animate = animationsActive();
        if (animate) {
            animations.update(definition.animations());
        }
        for (GuiElement element : inRenderOrder) {
            PixelRect rect = resolveRect(element, this.field_22789, this.field_22790);
            // The drawn element may be an animated pose, but the selection border follows the
            // drawn rect so it matches what is visible.
            GuiElement drawn = animate ? animations.apply(definition.animations(), element, this.field_22789, this.field_22790) : element;
            PixelRect drawnRect = animate ? resolveRect(drawn, this.field_22789, this.field_22790) : rect;
            boolean hovered = hits(drawn, drawnRect, canvasMouseX, canvasMouseY);
            ElementWidgetFactory.render(graphics, drawn, drawnRect, hovered, definition.backgroundTint(), editCanvas);
            if (editCanvas && editSession.isSelected(element.id())) {
                withElementRotation(graphics, drawn, drawnRect,
                        () -> PanelRenderer.renderBorder(graphics, drawnRect, ColorRGBA.WHITE, true));
            }
        }

        if (editCanvas && editSession.selectedElementId().isPresent()) {
            renderSelectionHandles(graphics);
        }
        if (editCanvas && snapEnabled) {
            renderSnapGuides(graphics);
        }
        if (editCanvas && marqueeActive) {
            PixelRect band = marqueeRect();
            PanelRenderer.renderBackground(graphics, band, MARQUEE_FILL);
            PanelRenderer.renderBorder(graphics, band, MARQUEE_BORDER, false);
        }
        graphics.method_51448().popMatrix();

        if (editCanvas && coordsEnabled) {
            renderSelectedCoords(graphics);
        }

        // Scrollable panel fields were registered through method_25429, not method_37063, so they
        // are drawn here by hand inside the clipped viewport rather than by super.
        if (!popupWidgets.isEmpty()) {
            renderPopupBackdrop(graphics);
            if (panelOpen()) {
                renderScrollableFields(graphics, mouseX, mouseY, partialTick);
                renderPropertyPanelHeader(graphics);
                renderPropertyPanelResizeHandle(graphics);
                renderPropertyPanelScrollbar(graphics);
            }
        }

        if (assetPickerOpen) {
            renderAssetPicker(graphics, mouseX, mouseY, partialTick);
        }

        if (colorPickerOpen) {
            renderColorPicker(graphics);
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);

        if (mode == GuiScreenMode.PLAY) {
            renderSpriteTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * The scissor region limits the fields to the viewport, so fields moved above or below it by
     * scrolling are cut off at the edges instead of overlapping the header.
     */
    private void renderScrollableFields(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        PixelRect viewport = propertyPanelViewportRect();
        graphics.method_44379(viewport.left(), viewport.top(), viewport.right(), viewport.bottom());
        for (class_339 widget : propertyPanelScrollableWidgets) {
            widget.method_25394(graphics, mouseX, mouseY, partialTick);
        }
        graphics.method_44380();
    }

    private void renderPropertyPanelHeader(class_332 graphics) {
        int stripWidth = 144;
        PixelRect strip = new PixelRect(propertyPanelX, propertyPanelY,
                stripWidth, ElementPropertyPanel.HEADER_HEIGHT);
        PanelRenderer.renderBackground(graphics, strip, PANEL_HEADER_COLOR);

        // The title names the element's class with "Element" removed, so a TextElement panel reads
        // "Text settings". "Settings" is used when the element no longer exists.
        String title = animationPanelOpen
                ? "Animations"
                : editSession.findElement(propertyPanelElementId)
                        .map(element -> element.getClass().getSimpleName().replace("Element", "") + " settings")
                        .orElse("Settings");
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_27535(font, class_2561.method_43470(title),
                propertyPanelX + (stripWidth - font.method_1727(title)) / 2,
                propertyPanelY + 4,
                ColorRGBA.WHITE.packedARGB());
    }

    private void renderPopupBackdrop(class_332 graphics) {
        PixelRect backdrop = panelOpen() ? propertyPanelBackdropRect() : fitToWidgetsBackdropRect();
        PanelRenderer.renderBackground(graphics, backdrop, POPUP_BACKDROP_COLOR);
        PanelRenderer.renderBorder(graphics, backdrop, ColorRGBA.WHITE.withAlpha(120), false);
        if (!panelOpen()) {
            renderPopupTitleBar(graphics, backdrop, "Add component");
        }
    }

    /**
     * Covers the header, the gap and the current viewport height, padded by 6 on every side. It
     * therefore grows and shrinks with the resize handle.
     */
    private PixelRect propertyPanelBackdropRect() {
        int left = propertyPanelX;
        int top = propertyPanelY;
        int right = propertyPanelX + ElementPropertyPanel.FIELD_WIDTH;
        int bottom = propertyPanelY + ElementPropertyPanel.HEADER_HEIGHT
                + ElementPropertyPanel.HEADER_GAP + propertyPanelViewportHeight;
        return new PixelRect(left - POPUP_BACKDROP_PADDING, top - POPUP_BACKDROP_PADDING,
                right - left + POPUP_BACKDROP_PADDING * 2, bottom - top + POPUP_BACKDROP_PADDING * 2);
    }

    private void renderPopupTitleBar(class_332 graphics, PixelRect backdrop, String title) {
        PixelRect strip = new PixelRect(backdrop.left(), backdrop.top(), backdrop.width(), POPUP_TITLE_HEIGHT);
        PanelRenderer.renderBackground(graphics, strip, PANEL_HEADER_COLOR);
        class_327 font = class_310.method_1551().field_1772;
        class_2561 titleText = class_2561.method_43470(title);
        int titleX = backdrop.left() + (backdrop.width() - font.method_1727(title)) / 2;
        // 9 is the font's line height
        graphics.method_27535(font, titleText, titleX,
                backdrop.top() + (POPUP_TITLE_HEIGHT - 9) / 2 + 1,
                ColorRGBA.WHITE.packedARGB());
    }

    /**
     * Fits the add popup to the union of its widgets, padded by 6, with room above for the title
     * strip. This only happens when panelOpen is false, so popupWidgets then holds just the add
     * popup's widgets.
     */
    private PixelRect fitToWidgetsBackdropRect() {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (class_339 widget : popupWidgets) {
            left = Math.min(left, widget.method_46426());
            top = Math.min(top, widget.method_46427());
            right = Math.max(right, widget.method_46426() + widget.method_25368());
            bottom = Math.max(bottom, widget.method_46427() + widget.method_25364());
        }
        return new PixelRect(left - POPUP_BACKDROP_PADDING, top - POPUP_BACKDROP_PADDING - POPUP_TITLE_HEIGHT,
                right - left + POPUP_BACKDROP_PADDING * 2, bottom - top + POPUP_BACKDROP_PADDING * 2 + POPUP_TITLE_HEIGHT);
    }

    /**
     * Handles are drawn inside the element's rotation, so they turn with it. isInSelectionHandle
     * un-rotates the mouse to match. The rotate handle's stalk runs from the handle's bottom down
     * to the element's top edge at its horizontal centre.
     */
    private void renderSelectionHandles(class_332 graphics) {
        selectedAsDrawn().ifPresent(element -> {
            PixelRect elementRect = resolveRect(element, this.field_22789, this.field_22790);
            withElementRotation(graphics, element, elementRect, () -> {
                resizeHandleRect().ifPresent(handleRect -> {
                    PanelRenderer.renderBackground(graphics, handleRect, ColorRGBA.WHITE);
                    PanelRenderer.renderBorder(graphics, handleRect, new ColorRGBA(0, 0, 0, 255), false);
                });
                rotateHandleRect().ifPresent(handleRect -> {
                    int stalkX = elementRect.left() + elementRect.width() / 2;
                    PanelRenderer.renderBackground(graphics,
                            new PixelRect(stalkX, handleRect.bottom(),
                                    1, elementRect.top() - handleRect.bottom()),
                            ROTATE_HANDLE_COLOR);
                    PanelRenderer.renderBackground(graphics, handleRect, ROTATE_HANDLE_COLOR);
                    PanelRenderer.renderBorder(graphics, handleRect, new ColorRGBA(0, 0, 0, 255), false);
                });
            });
        });
    }

    /**
     * Centred on the viewport's bottom-right corner, half inside and half outside.
     */
    private void renderPropertyPanelResizeHandle(class_332 graphics) {
        PixelRect viewport = propertyPanelViewportRect();
        int half = PANEL_RESIZE_HANDLE_SIZE / 2;
        PixelRect handle = new PixelRect(viewport.right() - half, viewport.bottom() - half,
                PANEL_RESIZE_HANDLE_SIZE, PANEL_RESIZE_HANDLE_SIZE);
        PanelRenderer.renderBackground(graphics, handle, PANEL_RESIZE_HANDLE_COLOR);
        PanelRenderer.renderBorder(graphics, handle, new ColorRGBA(0, 0, 0, 255), false);
    }

    /**
     * Checked in this order: the priority button's right-click, the colour picker (so it gets
     * presses before the widgets under it), then registered widgets through super, then the
     * canvas. In PLAY only button 0 reaches handlePlayClick.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (mode == GuiScreenMode.EDIT && button == 1 && isInPriorityButton(mouseX, mouseY)) {
            decrementPriority();
            return true;
        }
        if (mode == GuiScreenMode.EDIT && colorPickerOpen && handleColorPickerClick(mouseX, mouseY, button)) {
            return true;
        }
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (mode == GuiScreenMode.PLAY) {
            return button == 0 && handlePlayClick(mouseX, mouseY);
        }
        return handleEditClick(mouseX, mouseY, button, class_437.method_25441());
    }

    /**
     * The grave accent toggles the toolbar, or the animation panel with Shift. It is tested before
     * the widgets but skipped while a text input has focus, so the character can still be typed.
     * After super, paste, undo (Ctrl+Z) and redo (Ctrl+Y or Ctrl+Shift+Z) work with no selection.
     * The selection tools below it need at least one selected element that still exists.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (mode == GuiScreenMode.EDIT && keyCode == GLFW.GLFW_KEY_GRAVE_ACCENT && !isTextInputFocused()) {
            if (class_437.method_25442()) {
                toggleAnimationPanel();
            } else {
                toggleToolbar();
            }
            return true;
        }
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (mode != GuiScreenMode.EDIT) {
            return false;
        }

        if (class_437.method_25437(keyCode)) {
            pasteFromClipboard();
            return true;
        }
        if (class_437.method_25441() && keyCode == GLFW.GLFW_KEY_Z && !class_437.method_25442()) {
            undoEdit();
            return true;
        }
        if (class_437.method_25441() && (keyCode == GLFW.GLFW_KEY_Y
                || (keyCode == GLFW.GLFW_KEY_Z && class_437.method_25442()))) {
            redoEdit();
            return true;
        }

        // Ids whose element no longer exists are dropped, so copy, cut, group, duplicate and
        // delete only see live elements.
        List<GuiElement> selected = editSession.selectedElementIds().stream()
                .flatMap(id -> editSession.findElement(id).stream())
                .toList();
        if (selected.isEmpty()) {
            return false;
        }

        if (class_437.method_25438(keyCode)) {
            ElementClipboard.copy(selected);
            EditorToast.show(selected.size() == 1 ? "Copied" : "Copied " + selected.size() + " elements");
            return true;
        }
        if (class_437.method_25436(keyCode)) {
            ElementClipboard.copy(selected);
            EditorToast.show(selected.size() == 1 ? "Cut" : "Cut " + selected.size() + " elements");
            deleteElements(selected.stream().map(GuiElement::id).toList());
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_G && class_437.method_25441()) {
            editSession.beginChange(null);
            if (class_437.method_25442()) {
                editSession.ungroupSelection();
                EditorToast.show("Ungrouped");
            } else if (selected.size() < 2) {
                EditorToast.show("Select two or more components to group");
            } else {
                editSession.groupSelection();
                EditorToast.show("Grouped " + selected.size() + " components");
            }
            return true;
        }
        // Works like paste, but from the selection: one beginChange call, fresh ids, the paste
        // offset, and the clones become the new selection.
        if (keyCode == GLFW.GLFW_KEY_D && class_437.method_25441()) {
            editSession.beginChange(null);
            editSession.clearSelection();
            for (GuiElement original : selected) {
                RelativeRect bounds = original.bounds();
                RelativeRect offsetBounds = bounds.withOffset(
                        bounds.offsetXFraction() + PASTE_OFFSET_FRACTION,
                        bounds.offsetYFraction() + PASTE_OFFSET_FRACTION);
                GuiElement clone = original.withId(UUID.randomUUID().toString()).withBounds(offsetBounds);
                editSession.addElement(clone);
                editSession.toggleSelection(clone.id());
            }
            EditorToast.show(selected.size() == 1 ? "Duplicated" : "Duplicated " + selected.size() + " elements");
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            requestKeyboardDelete(selected.stream().map(GuiElement::id).toList(), class_437.method_25442());
            return true;
        }
        return false;
    }

    /**
     * Shift deletes at once. Otherwise the first press only arms and the second deletes.
     * closePopup, which the delete path runs, disarms it again.
     */
    private void requestKeyboardDelete(List<String> elementIds, boolean shiftDown) {
        if (shiftDown || keyboardDeleteArmed) {
            deleteElements(elementIds);
        } else {
            keyboardDeleteArmed = true;
            EditorToast.show("Press Delete again to confirm (or hold Shift)");
        }
    }

    /**
     * Widgets get the scroll first. The asset picker is tested before the property panel, and a
     * positive scrollDeltaY moves the content back toward the top: 1.0 lowers the scroll offset by
     * 24 pixels before clamping.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        if (super.method_25401(mouseX, mouseY, scrollDeltaX, scrollDeltaY)) {
            return true;
        }
        if (mode == GuiScreenMode.EDIT && assetPickerOpen
                && assetPickerViewportRect().contains((int) mouseX, (int) mouseY)) {
            setAssetPickerScroll(assetPickerScrollY - (int) Math.round(scrollDeltaY * SCROLL_STEP));
            return true;
        }
        if (mode == GuiScreenMode.EDIT && panelOpen()
                && propertyPanelViewportRect().contains((int) mouseX, (int) mouseY)) {
            setPropertyPanelScroll(propertyPanelScrollY - (int) Math.round(scrollDeltaY * SCROLL_STEP));
            return true;
        }
        return false;
    }

    /**
     * Only one drag is active at a time. The first matching state wins, in this order: slider in
     * PLAY, then colour channel, panel move, scrollbar, panel resize, marquee, rotation, element
     * resize and element move in EDIT. Resize and move deltas are divided by editorZoom so the
     * canvas follows the cursor at any zoom.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (mode == GuiScreenMode.PLAY && button == 0 && draggingSliderId != null) {
            updateSliderDrag(mouseX);
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && draggingColorChannel >= 0) {
            colorChannels[draggingColorChannel] = colorValueFromMouseX(mouseX);
            applyColorPicker();
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && draggingPropertyPanel) {
            int deltaX = (int) Math.round(mouseX - panelDragLastX);
            int deltaY = (int) Math.round(mouseY - panelDragLastY);
            panelDragLastX = mouseX;
            panelDragLastY = mouseY;
            movePropertyPanel(deltaX, deltaY);
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && draggingPanelScrollbar) {
            dragPanelScrollbarTo(mouseY);
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && resizingPropertyPanelViewport) {
            int deltaY = (int) Math.round(mouseY - panelResizeDragLastY);
            panelResizeDragLastY = mouseY;
            resizePropertyPanelViewport(deltaY);
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && marqueeActive) {
            marqueeCurrentX = (int) Math.round(canvasX(mouseX));
            marqueeCurrentY = (int) Math.round(canvasY(mouseY));
            updateMarqueeSelection();
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && rotatingElementId != null) {
            updateRotationDrag(mouseX, mouseY);
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && resizingElementId != null) {
            applyResize((mouseX - resizeStartMouseX) / editorZoom, (mouseY - resizeStartMouseY) / editorZoom);
            return true;
        }
        if (mode == GuiScreenMode.EDIT && button == 0 && draggingElementId != null) {
            float totalDeltaX = LayoutMath.pixelDeltaToFractionX((mouseX - dragStartMouseX) / editorZoom, this.field_22789);
            float totalDeltaY = LayoutMath.pixelDeltaToFractionY((mouseY - dragStartMouseY) / editorZoom, this.field_22790);
            // Elements selected after the drag started have no start bounds and stay put. Locked
            // elements also stay put, even while the rest of the selection moves.
            for (String selectedId : editSession.selectedElementIds()) {
                RelativeRect startBounds = dragStartBounds.get(selectedId);
                if (startBounds == null) {
                    continue;
                }
                editSession.findElement(selectedId).ifPresent(element -> {
                    if (element.locked()) {
                        return;
                    }
                    RelativeRect moved = startBounds.withOffset(
                            startBounds.offsetXFraction() + totalDeltaX,
                            startBounds.offsetYFraction() + totalDeltaY);
                    editSession.replaceElement(element.withBounds(snapRectToGuides(moved)));
                });
            }
            dragAnimationsWithElements(totalDeltaX, totalDeltaY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Position keyframes of every animation whose target was moved are shifted by the same
     * fraction delta as the element, starting from the snapshot taken at press time. Animations
     * with no position keyframes, or targeting other elements, pass through unchanged.
     */
    private void dragAnimationsWithElements(float totalDeltaX, float totalDeltaY) {
        if (dragStartAnimations.isEmpty()) {
            return;
        }
        Set<String> movedIds = editSession.selectedElementIds();
        List<AnimationDefinition> updated = new ArrayList<>(dragStartAnimations.size());
        for (AnimationDefinition animation : dragStartAnimations) {
            if (!movedIds.contains(animation.targetElementId())) {
                updated.add(animation);
                continue;
            }
            AnimationTrack positions = animation.track(AnimationChannel.POSITION);
            if (positions.isEmpty()) {
                updated.add(animation);
                continue;
            }
            List<Keyframe> shifted = positions.keyframes().stream()
                    .map(keyframe -> keyframe.withValues(
                            keyframe.x() + totalDeltaX,
                            keyframe.y() + totalDeltaY))
                    .toList();
            updated.add(animation.withTrack(new AnimationTrack(AnimationChannel.POSITION, shifted)));
        }
        editSession.replaceAnimations(updated);
    }

    /**
     * Ends whichever drag is active, in a fixed order. The slider is submitted before
     * draggingSliderId is cleared because submitSlider looks the slider up by that id. Move,
     * resize and rotation releases rebuild the property panel so it shows the final values.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingSliderId != null) {
            submitSlider();
            draggingSliderId = null;
            return true;
        }
        if (button == 0 && draggingColorChannel >= 0) {
            draggingColorChannel = -1;
            return true;
        }
        if (button == 0 && marqueeActive) {
            marqueeActive = false;
            marqueeBaseSelection = Set.of();
            return true;
        }
        if (button == 0 && rotatingElementId != null) {
            refreshPropertyPanelAfterDrag(rotatingElementId);
            rotatingElementId = null;
            rotateStartDegrees = Map.of();
            return true;
        }
        if (button == 0 && draggingPropertyPanel) {
            draggingPropertyPanel = false;
            return true;
        }
        if (button == 0 && resizingPropertyPanelViewport) {
            resizingPropertyPanelViewport = false;
            return true;
        }
        if (button == 0 && draggingPanelScrollbar) {
            draggingPanelScrollbar = false;
            return true;
        }
        if (button == 0 && resizingElementId != null) {
            refreshPropertyPanelAfterDrag(resizingElementId);
            resizingElementId = null;
            return true;
        }
        if (button == 0 && draggingElementId != null) {
            refreshPropertyPanelAfterDrag(draggingElementId);
            draggingElementId = null;
            snapGuideX = null;
            snapGuideY = null;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Moves every popup widget, including the scrollable fields and the close button, by the same
     * delta. It then asks the asset picker to follow, since the picker's position is derived from
     * the panel's.
     */
    private void movePropertyPanel(int deltaX, int deltaY) {
        propertyPanelX += deltaX;
        propertyPanelY += deltaY;
        for (class_339 widget : popupWidgets) {
            widget.method_46421(widget.method_46426() + deltaX);
            widget.method_46419(widget.method_46427() + deltaY);
        }
        if (assetPickerOpen) {
            repositionAssetPickerWidgets();
        }
    }

    /**
     * Compares where assetPickerX and assetPickerY now place the picker with where its widgets
     * were built. Both widget lists and the results top are then shifted by the difference. The
     * target can switch from the right of the panel to its left near the screen edge, and the same
     * delta handles that.
     */
    private void repositionAssetPickerWidgets() {
        int targetX = assetPickerX();
        int targetY = assetPickerY();
        int deltaX = targetX - assetPickerWidgetsX;
        int deltaY = targetY - assetPickerWidgetsY;
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        for (class_339 widget : assetPickerStaticWidgets) {
            widget.method_46421(widget.method_46426() + deltaX);
            widget.method_46419(widget.method_46427() + deltaY);
        }
        for (class_339 widget : assetPickerResultWidgets) {
            widget.method_46421(widget.method_46426() + deltaX);
            widget.method_46419(widget.method_46427() + deltaY);
        }
        assetPickerResultsTop += deltaY;
        assetPickerWidgetsX = targetX;
        assetPickerWidgetsY = targetY;
    }

    /**
     * The grab area stops HEADER_HEIGHT pixels short of the panel's right edge, so a press at the
     * header's right end is not taken as a panel drag.
     */
    private boolean isInPropertyPanelHeaderStrip(double mouseX, double mouseY) {
        if (popupWidgets.isEmpty() || !panelOpen()) {
            return false;
        }
        int stripRight = propertyPanelX + ElementPropertyPanel.FIELD_WIDTH
                - ElementPropertyPanel.HEADER_HEIGHT;
        return mouseX >= propertyPanelX && mouseX < stripRight
                && mouseY >= propertyPanelY
                && mouseY < propertyPanelY + ElementPropertyPanel.HEADER_HEIGHT;
    }

    /**
     * Places the handle on the corner away from the anchor: the right edge when the anchor's x
     * base fraction is at most 0.5, otherwise the left, and likewise bottom or top. applyResize
     * inverts the sign for the far side. Locked elements get no handle, so none is drawn or hit.
     */
    private Optional<PixelRect> resizeHandleRect() {
        return selectedAsDrawn()
                .filter(element -> !element.locked())
                .map(element -> {
            PixelRect elementRect = resolveRect(element, this.field_22789, this.field_22790);
            AnchorPoint anchor = element.bounds().anchor();
            int half = RESIZE_HANDLE_SIZE / 2;
            int handleX = (anchor.baseFractionX() <= 0.5f ? elementRect.right() : elementRect.left()) - half;
            int handleY = (anchor.baseFractionY() <= 0.5f ? elementRect.bottom() : elementRect.top()) - half;
            return new PixelRect(handleX, handleY, RESIZE_HANDLE_SIZE, RESIZE_HANDLE_SIZE);
        });
    }

    /**
     * Centred horizontally, ROTATE_HANDLE_GAP pixels above the element's top edge, in the
     * element's un-rotated frame.
     */
    private Optional<PixelRect> rotateHandleRect() {
        return selectedAsDrawn()
                .filter(element -> !element.locked())
                .map(element -> {
            PixelRect elementRect = resolveRect(element, this.field_22789, this.field_22790);
            int half = ROTATE_HANDLE_SIZE / 2;
            return new PixelRect(
                    elementRect.left() + elementRect.width() / 2 - half,
                    elementRect.top() - ROTATE_HANDLE_GAP - half,
                    ROTATE_HANDLE_SIZE, ROTATE_HANDLE_SIZE);
        });
    }

    /**
     * Angle in degrees from the element's centre to the mouse in canvas space, from −180 to 180.
     * Screen y grows downward, so the angle increases clockwise.
     */
    private double cursorAngleAround(GuiElement element, double mouseX, double mouseY) {
        PixelRect rect = resolveRect(element, this.field_22789, this.field_22790);
        double centerX = rect.left() + rect.width() / 2.0;
        double centerY = rect.top() + rect.height() / 2.0;
        return Math.toDegrees(Math.atan2(canvasY(mouseY) - centerY, canvasX(mouseX) - centerX));
    }

    /**
     * An example of the wrap: a raw step of 350 becomes −10 and −350 becomes 10. The centre comes
     * from the grabbed element's drawn pose. Each selected element without a recorded start angle
     * uses its current rotation as the base.
     */
    private void updateRotationDrag(double mouseX, double mouseY) {
        editSession.findElement(rotatingElementId).ifPresent(grabbed -> {
            double current = cursorAngleAround(asDrawn(grabbed), mouseX, mouseY);
            double step = current - rotateLastCursorAngle;
            // Wrap the step into [-180, 180) so crossing the atan2 seam doesn't jump a full turn
            step = (((step + 180.0) % 360.0) + 360.0) % 360.0 - 180.0;
            rotateTotalSwing += step;
            rotateLastCursorAngle = current;
            double delta = rotateTotalSwing;
            for (String selectedId : editSession.selectedElementIds()) {
                editSession.findElement(selectedId).filter(element -> !element.locked()).ifPresent(element -> {
                    float rotated = (float) (rotateStartDegrees.getOrDefault(selectedId, element.rotation()) + delta);
                    if (class_437.method_25442()) {
                        rotated = Math.round(rotated / ROTATE_SNAP_DEGREES) * ROTATE_SNAP_DEGREES;
                    }
                    // Normalised into [0, 360): −30 becomes 330. With Shift held, rounding to the
                    // 15-degree step happens before this.
                    rotated = ((rotated % 360f) + 360f) % 360f;
                    editSession.replaceElement(element.withRotation(rotated));
                });
            }
        });
    }

    /**
     * After a move, resize or rotate drag the panel is rebuilt, so its fields and its next edit
     * start from the dragged bounds and rotation rather than those it was built with.
     */
    private void refreshPropertyPanelAfterDrag(String draggedElementId) {
        // The panel is rebuilt only when it shows the dragged element and that element is the only
        // one selected.
        if (propertyPanelElementId == null || !propertyPanelElementId.equals(draggedElementId)
                || editSession.selectedElementIds().size() > 1) {
            return;
        }
        // openPropertyPanel resets the panel to the default position and to zero scroll. Position
        // and scroll are saved first and restored after, so the rebuild doesn't make the panel
        // jump.
        int savedX = propertyPanelX;
        int savedY = propertyPanelY;
        int savedScroll = propertyPanelScrollY;
        editSession.findElement(propertyPanelElementId).ifPresent(element -> {
            openPropertyPanel(element);
            movePropertyPanel(savedX - propertyPanelX, savedY - propertyPanelY);
            setPropertyPanelScroll(savedScroll);
        });
    }

    /**
     * Un-rotates the canvas mouse point around the selected element's drawn rect, because the
     * handles are drawn inside its rotation. It then tests the handle rect widened by
     * RESIZE_HIT_MARGIN. False when there is no selection or no handle.
     */
    private boolean isInSelectionHandle(Optional<PixelRect> handle, double mouseX, double mouseY) {
        double canvasMouseX = canvasX(mouseX);
        double canvasMouseY = canvasY(mouseY);
        return selectedAsDrawn().flatMap(element -> handle.map(rect -> {
            double[] local = unrotate(element, resolveRect(element, this.field_22789, this.field_22790), canvasMouseX, canvasMouseY);
            return local[0] >= rect.left() - RESIZE_HIT_MARGIN && local[0] < rect.right() + RESIZE_HIT_MARGIN
                    && local[1] >= rect.top() - RESIZE_HIT_MARGIN && local[1] < rect.bottom() + RESIZE_HIT_MARGIN;
        })).orElse(false);
    }

    private boolean isInRotateHandle(double mouseX, double mouseY) {
        return isInSelectionHandle(rotateHandleRect(), mouseX, mouseY);
    }

    private boolean isInResizeHandle(double mouseX, double mouseY) {
        return isInSelectionHandle(resizeHandleRect(), mouseX, mouseY);
    }

    /**
     * Width and height follow the handle: the fraction delta is divided by a factor from the
     * anchor. With the anchor at base x 0 the factor is 1 and the width grows by the drag. At 0.5
     * it is 0.5, so the width grows by twice the drag because both sides move. Above 0.5 the
     * factor is negative and the handle sits on the left, so dragging left grows the width. Each
     * result is floored at MIN_ELEMENT_FRACTION.
     */
    private void applyResize(double totalDeltaXPixels, double totalDeltaYPixels) {
        for (String selectedId : editSession.selectedElementIds()) {
            RelativeRect startBounds = resizeStartBounds.get(selectedId);
            if (startBounds == null) {
                continue;
            }
            editSession.findElement(selectedId).ifPresent(element -> {
                AnchorPoint anchor = startBounds.anchor();
                float widthFactor = anchor.baseFractionX() <= 0.5f
                        ? (1f - anchor.baseFractionX())
                        : -anchor.baseFractionX();
                float heightFactor = anchor.baseFractionY() <= 0.5f
                        ? (1f - anchor.baseFractionY())
                        : -anchor.baseFractionY();

                float newWidth = Math.max(MIN_ELEMENT_FRACTION,
                        startBounds.widthFraction() + LayoutMath.pixelDeltaToFractionX(totalDeltaXPixels, this.field_22789) / widthFactor);
                float newHeight = Math.max(MIN_ELEMENT_FRACTION,
                        startBounds.heightFraction() + LayoutMath.pixelDeltaToFractionY(totalDeltaYPixels, this.field_22790) / heightFactor);
                editSession.replaceElement(element.withBounds(startBounds.withSize(newWidth, newHeight)));
            });
        }
    }

    /**
     * Copies the current bounds of each selected element that still exists, keyed by id. Move and
     * resize drags read their start values from it.
     */
    private Map<String, RelativeRect> captureSelectedBounds() {
        Map<String, RelativeRect> snapshot = new HashMap<>();
        for (String id : editSession.selectedElementIds()) {
            editSession.findElement(id).ifPresent(element -> snapshot.put(id, element.bounds()));
        }
        return snapshot;
    }

    /**
     * Drawn in screen space at a fixed corner, but the values are the primary selection's canvas
     * pixels from its base bounds, so zoom and pan don't change them.
     */
    private void renderSelectedCoords(class_332 graphics) {
        editSession.selectedElementId()
                .flatMap(editSession::findElement)
                .ifPresent(element -> {
                    PixelRect rect = resolveRect(element, this.field_22789, this.field_22790);
                    String text = "X: " + rect.left() + "   Y: " + rect.top();
                    graphics.method_25303(class_310.method_1551().field_1772, text, 6, 6, COORDS_TEXT_COLOR.packedARGB());
                });
    }

    /**
     * Walks elements topmost first and shows the first sprite under the mouse that has a non-blank
     * tooltip. Hit testing uses the drawn pose, so an animated sprite shows its tooltip where it
     * currently appears.
     */
    private void renderSpriteTooltip(class_332 graphics, int mouseX, int mouseY) {
        for (GuiElement element : hitTestOrder(currentDefinition().elements())) {
            if (!(element instanceof SpriteElement sprite) || sprite.tooltip().map(String::isBlank).orElse(true)) {
                continue;
            }
            GuiElement drawn = asDrawn(element);
            if (hits(drawn, resolveRect(drawn, this.field_22789, this.field_22790), mouseX, mouseY)) {
                // Each line goes through the font's line breaking, as text elements do, so the
                // newlines of a server-resolved tooltip break it into rows.
                class_327 font = class_310.method_1551().field_1772;
                graphics.method_51447(font, RawTextParser.parseLines(sprite.tooltip().get(), false).stream()
                        .flatMap(line -> font.method_1728(line, Integer.MAX_VALUE).stream()).toList(), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Goes through elements topmost first, using drawn poses. Every element hit is told about the
     * click for its animations. Only a button, a slider, or a text element with a non-blank bound
     * command consumes the click; any other element lets it reach the elements beneath. A button
     * with a url opens it through class_407.method_60866 instead of sending a click packet.
     */
    private boolean handlePlayClick(double mouseX, double mouseY) {
        List<GuiElement> inHitTestOrder = hitTestOrder(currentDefinition().elements());
        for (GuiElement element : inHitTestOrder) {
            GuiElement drawn = asDrawn(element);
            if (!hits(drawn, resolveRect(drawn, this.field_22789, this.field_22790), (int) mouseX, (int) mouseY)) {
                continue;
            }
            animations.onElementClicked(currentDefinition().animations(), element.id());
            if (element instanceof ButtonElement button) {
                if (button.url().isPresent()) {
                    class_407.method_60866(this, button.url().get(), true);
                } else {
                    ClientPlayNetworking.send(new ButtonClickC2SPayload(currentDefinition().name(), button.id()));
                }
                return true;
            }
            if (element instanceof SliderElement slider) {
                draggingSliderId = slider.id();
                updateSliderDrag(mouseX);
                return true;
            }
            if (element instanceof TextElement text && !text.boundCommand().isBlank()) {
                ClientPlayNetworking.send(new ButtonClickC2SPayload(currentDefinition().name(), text.id()));
                return true;
            }
        }
        return false;
    }

    /**
     * The handle is half the rect's height, at least 4, and the travel is the width minus the
     * handle. For a 100×20 slider that is 10 and 90, and a mouse 50 pixels in gives (50 − 5) / 90
     * = 0.5. The new value text is written into liveDefinition so the slider redraws during the
     * drag, while the packet waits for release.
     */
    private void updateSliderDrag(double mouseX) {
        currentDefinition().elements().stream()
                .filter(e -> e.id().equals(draggingSliderId) && e instanceof SliderElement)
                .map(e -> (SliderElement) e)
                .findFirst()
                .ifPresent(slider -> {
                    PixelRect rect = resolveRect(asDrawn(slider), this.field_22789, this.field_22790);
                    int handleWidth = Math.max(4, rect.height() / 2);
                    int travel = Math.max(1, rect.width() - handleWidth);
                    float rawFraction = (float) ((mouseX - rect.left() - handleWidth / 2.0) / travel);
                    draggingSliderValue = slider.valueAt(slider.snapFraction(rawFraction));
                    replaceLiveElement(slider.withValueText(formatSliderValue(slider, draggingSliderValue)));
                });
    }

    private void submitSlider() {
        currentDefinition().elements().stream()
                .filter(e -> e.id().equals(draggingSliderId) && e instanceof SliderElement)
                .map(e -> (SliderElement) e)
                .findFirst()
                .ifPresent(slider -> ClientPlayNetworking.send(new SubmitTextfieldC2SPayload(
                        guiName(), slider.id(), formatSliderValue(slider, draggingSliderValue))));
    }

    /**
     * Replaces the first element with the same id. If none matches, liveDefinition gets an
     * unchanged copy of the list.
     */
    private void replaceLiveElement(GuiElement updated) {
        List<GuiElement> elements = new ArrayList<>(liveDefinition.elements());
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).id().equals(updated.id())) {
                elements.set(i, updated);
                break;
            }
        }
        liveDefinition = liveDefinition.withElements(elements);
    }

    /**
     * Integer-typed or scoreboard-linked sliders are rounded, so 2.5 gives "3". Other sliders drop
     * a zero fraction, so 3.0 gives "3" while 2.5 stays "2.5".
     */
    private static String formatSliderValue(SliderElement slider, float value) {
        if (slider.valueType() != TextfieldValueType.INT && slider.scoreboardObjective().isBlank()) {
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        return String.valueOf(Math.round(value));
    }

    /**
     * Checked in priority order: panel header drag, panel resize handle, panel scrollbar, zoom
     * mode (which consumes every button), rotate handle, resize handle, element hit, then empty
     * canvas. Handles come before element hits so a handle overlapping a neighbour wins. Element
     * hits use the canvas mouse and drawn poses.
     */
    private boolean handleEditClick(double mouseX, double mouseY, int button, boolean ctrlDown) {
        if (button == 0 && isInPropertyPanelHeaderStrip(mouseX, mouseY)) {
            draggingPropertyPanel = true;
            panelDragLastX = mouseX;
            panelDragLastY = mouseY;
            return true;
        }
        if (button == 0 && isInPropertyPanelResizeHandle(mouseX, mouseY)) {
            resizingPropertyPanelViewport = true;
            panelResizeDragLastY = mouseY;
            return true;
        }
        if (button == 0 && isInPanelScrollbar(mouseX, mouseY)) {
            panelScrollbarTrackRect().ifPresent(track -> {
                PixelRect thumb = panelScrollbarThumbRect(track);
                boolean onThumb = mouseY >= thumb.top() && mouseY < thumb.bottom();
                // A press on the thumb keeps its grab offset, so the thumb doesn't jump. A press
                // on the bare track centres the thumb on the mouse before the drag starts.
                scrollbarGrabOffsetY = onThumb ? mouseY - thumb.top() : thumb.height() / 2.0;
                draggingPanelScrollbar = true;
                dragPanelScrollbarTo(mouseY);
            });
            return true;
        }
        if (zoomModeActive) {
            if (button == 0) {
                zoomAt(mouseX, mouseY, ZOOM_IN_FACTOR);
            } else if (button == 1) {
                zoomAt(mouseX, mouseY, ZOOM_OUT_FACTOR);
            } else if (button == 2) {
                resetEditorZoom();
            }
            return true;
        }
        if (button == 0 && isInRotateHandle(mouseX, mouseY)) {
            selectedAsDrawn().ifPresent(selected -> {
                editSession.beginChange(null);
                rotatingElementId = editSession.selectedElementId().orElse(null);
                rotateLastCursorAngle = cursorAngleAround(selected, mouseX, mouseY);
                rotateTotalSwing = 0.0;
                rotateStartDegrees = editSession.selectedElementIds().stream()
                        .collect(Collectors.toMap(id -> id,
                                id -> editSession.findElement(id)
                                        .map(GuiElement::rotation).orElse(0f)));
            });
            return true;
        }
        if (button == 0 && isInResizeHandle(mouseX, mouseY)) {
            editSession.beginChange(null);
            resizingElementId = editSession.selectedElementId().orElse(null);
            resizeStartMouseX = mouseX;
            resizeStartMouseY = mouseY;
            resizeStartBounds = captureSelectedBounds();
            return true;
        }
        int canvasMouseX = (int) Math.round(canvasX(mouseX));
        int canvasMouseY = (int) Math.round(canvasY(mouseY));
        List<GuiElement> inHitTestOrder = hitTestOrder(editSession.definition().elements());
        for (GuiElement element : inHitTestOrder) {
            GuiElement drawn = asDrawn(element);
            if (!hits(drawn, resolveRect(drawn, this.field_22789, this.field_22790), canvasMouseX, canvasMouseY)) {
                continue;
            }
            // Clears any timeline scrub, so after a canvas click asDrawn shows base bounds again
            // unless preview is on.
            animations.scrubTo(null);
            if (button == 1) {
                openPropertyPanel(element);
            } else if (button == 0) {
                if (ctrlDown) {
                    editSession.toggleSelection(element.id());
                } else if (!editSession.isSelected(element.id())) {
                    editSession.select(element.id());
                }
                if (editSession.isSelected(element.id()) && !element.locked()) {
                    editSession.beginChange(null);
                    draggingElementId = element.id();
                    dragStartMouseX = mouseX;
                    dragStartMouseY = mouseY;
                    dragStartBounds = captureSelectedBounds();
                    dragStartAnimations = editSession.definition().animations();
                }
            }
            return true;
        }
        // A left press on empty canvas starts a marquee at a zero-size band. Without Ctrl the
        // selection is cleared first; with Ctrl it is kept as the base. Any other button on empty
        // canvas only clears an existing selection.
        if (button == 0) {
            marqueeStartX = canvasMouseX;
            marqueeStartY = canvasMouseY;
            marqueeCurrentX = canvasMouseX;
            marqueeCurrentY = canvasMouseY;
            marqueeActive = true;
            marqueeBaseSelection = ctrlDown ? Set.copyOf(editSession.selectedElementIds()) : Set.of();
            if (!ctrlDown) {
                editSession.clearSelection();
            }
            return true;
        }
        if (editSession.hasSelection()) {
            editSession.clearSelection();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the selection from scratch on each drag event: the base set, plus each other
     * element whose base rect overlaps the band. Strict comparisons mean rects that only touch the
     * band's edge are not included. Rotation and animation are ignored here.
     */
    private void updateMarqueeSelection() {
        PixelRect band = marqueeRect();
        editSession.clearSelection();
        for (String id : marqueeBaseSelection) {
            editSession.toggleSelection(id);
        }
        for (GuiElement element : currentDefinition().elements()) {
            if (marqueeBaseSelection.contains(element.id())) {
                continue;
            }
            PixelRect rect = resolveRect(element, this.field_22789, this.field_22790);
            boolean intersects = rect.left() < band.right() && rect.right() > band.left()
                    && rect.top() < band.bottom() && rect.bottom() > band.top();
            if (intersects) {
                editSession.toggleSelection(element.id());
            }
        }
    }

    private PixelRect marqueeRect() {
        int left = Math.min(marqueeStartX, marqueeCurrentX);
        int top = Math.min(marqueeStartY, marqueeCurrentY);
        return new PixelRect(left, top, Math.abs(marqueeCurrentX - marqueeStartX),
                Math.abs(marqueeCurrentY - marqueeStartY));
    }

    /**
     * Reverses the list, then stably sorts by descending zIndex. The result is the exact reverse
     * of RENDER_ORDER, so the element drawn last is tested first.
     */
    private static List<GuiElement> hitTestOrder(List<GuiElement> elements) {
        List<GuiElement> reversed = new ArrayList<>(elements);
        Collections.reverse(reversed);
        return reversed.stream().sorted(Comparator.comparingInt(GuiElement::zIndex).reversed()).toList();
    }

    /**
     * Rotates the point by the negative of the element's rotation about its rect centre, giving
     * its position in the element's un-rotated frame. For a 90-degree element centred at (100,
     * 100), the point (100, 90) maps to (90, 100).
     */
    private static double[] unrotate(GuiElement element, PixelRect rect, double x, double y) {
        if (element.rotation() == 0f) {
            return new double[] { x, y };
        }
        double centerX = rect.left() + rect.width() / 2.0;
        double centerY = rect.top() + rect.height() / 2.0;
        double angle = -Math.toRadians(element.rotation());
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dx = x - centerX;
        double dy = y - centerY;
        return new double[] {
                centerX + dx * cos - dy * sin,
                centerY + dx * sin + dy * cos
        };
    }

    private static boolean hits(GuiElement element, PixelRect rect, int x, int y) {
        double[] local = unrotate(element, rect, x, y);
        return rect.contains((int) Math.round(local[0]), (int) Math.round(local[1]));
    }

    /**
     * Rotates about the rect centre, in radians, and pushes a matrix only for non-zero rotation,
     * so unrotated elements draw with no extra transform.
     */
    private static void withElementRotation(class_332 graphics, GuiElement element, PixelRect rect, Runnable body) {
        boolean rotated = element.rotation() != 0f;
        if (rotated) {
            graphics.method_51448().pushMatrix();
            graphics.method_51448().rotateAbout((float) Math.toRadians(element.rotation()),
                    rect.left() + rect.width() / 2.0f, rect.top() + rect.height() / 2.0f);
        }
        body.run();
        if (rotated) {
            graphics.method_51448().popMatrix();
        }
    }

    /**
     * PLAY always animates. EDIT animates only while previewing or while the timeline scrubs, and
     * otherwise shows base bounds.
     */
    private boolean animationsActive() {
        return mode == GuiScreenMode.PLAY || animationPreview || animations.isScrubbing();
    }

    private GuiElement asDrawn(GuiElement element) {
        return animationsActive()
                ? animations.apply(currentDefinition().animations(), element, this.field_22789, this.field_22790)
                : element;
    }

    private Optional<GuiElement> selectedAsDrawn() {
        return editSession.selectedElementId()
                .flatMap(editSession::findElement)
                .map(this::asDrawn);
    }

    /**
     * Textfield rects are grown to at least 60×20, keeping the left and top. The same clamp is
     * used in addTextfieldWidgets, so the drawn element and its input box agree.
     */
    private static PixelRect resolveRect(GuiElement element, int screenWidth, int screenHeight) {
        PixelRect rect = LayoutMath.resolve(element.bounds(), screenWidth, screenHeight);
        return element instanceof TextfieldElement ? clampTextfieldRect(rect) : rect;
    }

    private static PixelRect clampTextfieldRect(PixelRect rect) {
        int clampedWidth = Math.max(rect.width(), MIN_TEXTFIELD_WIDTH);
        int clampedHeight = Math.max(rect.height(), MIN_TEXTFIELD_HEIGHT);
        return new PixelRect(rect.left(), rect.top(), clampedWidth, clampedHeight);
    }

    /**
     * Splits each clamped textfield rect into an input box and a submit button 2 pixels to its
     * right. Example: a 200×20 rect with a label 30 pixels wide gives a submit width of min(100,
     * max(20, 42)) = 42 and an input width of 156. The box inside it is 148×12, inset 4 pixels.
     * Only textfields from initialDefinition are built, and the button sends the box's text at the
     * moment it is pressed.
     */
    private void addTextfieldWidgets() {
        class_327 font = class_310.method_1551().field_1772;
        for (GuiElement element : initialDefinition.elements()) {
            if (!(element instanceof TextfieldElement textfield)) {
                continue;
            }
            PixelRect rect = clampTextfieldRect(LayoutMath.resolve(element.bounds(), this.field_22789, this.field_22790));
            int labelWidth = font.method_1727(textfield.submitLabel()) + SUBMIT_BUTTON_TEXT_PADDING;
            int submitWidth = Math.min(rect.width() / 2, Math.max(20, labelWidth));

            int inputWidth = Math.max(1, rect.width() - submitWidth - 2);
            int boxWidth = Math.max(1, inputWidth - TEXTFIELD_TEXT_PADDING * 2);
            int boxHeight = Math.max(1, rect.height() - TEXTFIELD_TEXT_PADDING * 2);
            class_342 box = new class_342(font,
                    rect.left() + TEXTFIELD_TEXT_PADDING, rect.top() + TEXTFIELD_TEXT_PADDING,
                    boxWidth, boxHeight, class_2561.method_43470(textfield.placeholder()));
            box.method_47404(class_2561.method_43470(textfield.placeholder()));
            // The box accepts at most ModPackets.MAX_TEXTFIELD_VALUE_LENGTH characters.
            box.method_1880(ModPackets.MAX_TEXTFIELD_VALUE_LENGTH);
            box.method_1858(false);
            box.method_1852(textfieldValues.getOrDefault(textfield.id(), ""));
            box.method_1863(value -> textfieldValues.put(textfield.id(), value));
            method_37063(box);

            method_37063(class_4185.method_46430(class_2561.method_43470(textfield.submitLabel()),
                    btn -> ClientPlayNetworking.send(new SubmitTextfieldC2SPayload(
                            guiName(), textfield.id(), box.method_1882())))
                    .method_46434(rect.left() + inputWidth + 2, rect.top(), submitWidth, rect.height())
                    .method_46431());
        }
    }

    private void addAddButton() {
        int x = ADD_BUTTON_MARGIN;
        int y = this.field_22790 - ADD_BUTTON_MARGIN - ADD_BUTTON_SIZE;
        class_339 button = method_37063(new BbsButton(x, y, ADD_BUTTON_SIZE, ADD_BUTTON_SIZE,
                class_2561.method_43470("+"),
                () -> openAddPopup(x, addPopupY())));
        button.field_22764 = toolbarVisible;
        toolbarWidgets.add(button);
    }

    /**
     * Places the popup so its bottom sits 4 pixels above the toolbar row. With a height of 240
     * that is 206 minus the popup height for this edit target.
     */
    private int addPopupY() {
        int buttonY = this.field_22790 - ADD_BUTTON_MARGIN - ADD_BUTTON_SIZE;
        return buttonY - POPUP_GAP_ABOVE_BUTTON - AddElementPopup.heightFor(editTarget);
    }

    /**
     * Picking an element type adds it as one change and closes the popup.
     */
    private void openAddPopup(int x, int y) {
        closePopup();
        List<class_339> widgets = AddElementPopup.buildWidgets(x, y, editTarget, element -> {
            editSession.beginChange(null);
            editSession.addElement(element);
            closePopup();
        });
        addPopupWidgets(widgets);
    }

    /**
     * Hiding the toolbar also closes the add popup, but not an open property or animation panel.
     */
    private void toggleToolbar() {
        toolbarVisible = !toolbarVisible;
        for (class_339 widget : toolbarWidgets) {
            widget.field_22764 = toolbarVisible;
        }
        if (!toolbarVisible && !panelOpen() && !popupWidgets.isEmpty()) {
            closePopup();
        }
    }

    /**
     * True when the focused widget is a class_342, the type used for PLAY input boxes, or a
     * class_7529. The grave accent shortcut stays off while either has focus.
     */
    private boolean isTextInputFocused() {
        return method_25399() instanceof class_342
                || method_25399() instanceof class_7529;
    }

    private boolean panelOpen() {
        return propertyPanelElementId != null || animationPanelOpen;
    }

    /**
     * Removes the old timeline widget and builds a new one for selectedAnimationIndex. Its getter
     * and setter look the animation up by the captured index each time and tolerate the list
     * shrinking: the getter returns a blank animation and the setter does nothing. With no valid
     * index it clears the scrub. previous passes the old widget's state, such as the playhead, to
     * the new one.
     */
    private void rebuildTimeline(@Nullable TimelineWidget previous) {
        if (timeline != null) {
            method_37066(timeline);
            timeline = null;
        }
        List<AnimationDefinition> animations = editSession.definition().animations();
        if (selectedAnimationIndex >= 0 && selectedAnimationIndex < animations.size()) {
            int index = selectedAnimationIndex;
            timeline = new TimelineWidget(
                    TIMELINE_MARGIN,
                    this.field_22790 - TimelineWidget.HEIGHT - TIMELINE_MARGIN,
                    this.field_22789 - TIMELINE_MARGIN * 2,
                    () -> {
                        List<AnimationDefinition> live = editSession.definition().animations();
                        return index < live.size() ? live.get(index) : AnimationDefinition.blank("", "");
                    },
                    updated -> {
                        editSession.beginChange("anim");
                        List<AnimationDefinition> live = new ArrayList<>(editSession.definition().animations());
                        if (index < live.size()) {
                            live.set(index, updated);
                            editSession.replaceAnimations(live);
                        }
                    },
                    this::onTimelineInteraction,
                    channel -> keyChannelAtPlayhead(index, channel));
            if (previous != null) {
                timeline.adoptStateFrom(previous);
            }
            method_37063(timeline);
        } else {
            this.animations.scrubTo(null);
        }
    }

    /**
     * Captures the target element's current value for the channel as a keyframe at the playhead
     * tick and adds it to that track as one change. The panel is then rebuilt so its keyframe list
     * shows the result. Nothing happens without a timeline, and an unbound animation only shows a
     * toast.
     */
    private void keyChannelAtPlayhead(int animationIndex, AnimationChannel channel) {
        List<AnimationDefinition> animations = editSession.definition().animations();
        if (animationIndex >= animations.size() || timeline == null) {
            return;
        }
        AnimationDefinition animation = animations.get(animationIndex);
        Optional<GuiElement> target = editSession.findElement(animation.targetElementId());
        if (target.isEmpty()) {
            EditorToast.show("Bind a component first");
            return;
        }
        int tick = timeline.playheadTick();
        editSession.beginChange(null);
        List<AnimationDefinition> updated = new ArrayList<>(animations);
        updated.set(animationIndex, animation.withTrack(animation.track(channel)
                .withKeyframe(AnimationPanel.capture(channel, target.get(), tick))));
        editSession.replaceAnimations(updated);
        openAnimationPanel();
    }

    private void onTimelineInteraction() {
        if (timeline != null) {
            timeline.revalidateSelection();
            // Rebuilt as the screen's other timeline actions do, so the KEYFRAME section and the
            // panel's clip follow the timeline. Mid-drag it waits for the release, which would
            // otherwise go to the removed widget.
            if (!timeline.isDragging()) {
                openAnimationPanel();
            }
        }
        // While previewing, the preview drives playback, so the playhead does not scrub. Scrubbed
        // after the rebuild, which clears the scrub, so the pose at the playhead holds.
        if (timeline != null && !animationPreview) {
            animations.scrubTo(timeline.playheadTick());
        }
    }

    /**
     * Only works in PLAY and only for the definition currently shown. The runtime decides whether
     * the name matches an animation, and its answer is returned.
     */
    public boolean playAnimationByName(String definitionName, String animationName) {
        if (mode != GuiScreenMode.PLAY || !currentDefinition().name().equals(definitionName)) {
            return false;
        }
        return animations.startByName(currentDefinition().animations(), animationName);
    }

    /**
     * Starting a preview drops the scrub and restarts playback from the session's animations.
     * Stopping it puts the pose back at the timeline's playhead when a timeline exists.
     */
    private void toggleAnimationPreview() {
        animationPreview = !animationPreview;
        if (animationPreview) {
            animations.scrubTo(null);
            animations.restartForPreview(editSession.definition().animations());
        } else if (timeline != null) {
            animations.scrubTo(timeline.playheadTick());
        }
    }

    private void toggleAnimationPanel() {
        if (animationPanelOpen) {
            closePopup();
        } else {
            openAnimationPanel();
        }
    }

    /**
     * Rebuilds the animation panel in place when it is already open, otherwise opens it fresh.
     * Position, scroll, viewport height, preview flag and the old timeline are saved before
     * closePopup clears them, then restored. A fresh open uses the default position and a viewport
     * fitted to the content. The index is clamped to the last animation, so an empty list gives −1
     * and no timeline.
     */
    private void openAnimationPanel() {
        boolean rebuilding = animationPanelOpen;
        boolean wasPreviewing = animationPreview;
        int savedX = propertyPanelX;
        int savedY = propertyPanelY;
        int savedScroll = propertyPanelScrollY;
        int savedViewportHeight = propertyPanelViewportHeight;
        TimelineWidget previousTimeline = timeline;

        closePopup();
        animationPreview = wasPreviewing;
        animationPanelOpen = true;
        selectedAnimationIndex = Math.min(selectedAnimationIndex,
                editSession.definition().animations().size() - 1);
        rebuildTimeline(rebuilding ? previousTimeline : null);

        propertyPanelX = rebuilding ? savedX : PROPERTY_PANEL_X;
        propertyPanelY = rebuilding ? savedY : PROPERTY_PANEL_Y;
        ElementPropertyPanel.PanelLayout layout = AnimationPanel.buildWidgets(
                editSession::definition,
                () -> editSession.selectedElementId().orElse(null),
                selectedAnimationIndex,
                propertyPanelX,
                propertyPanelY,
                class_310.method_1551().field_1772,
                animations -> {
                    editSession.beginChange("anim");
                    editSession.replaceAnimations(animations);
                },
                index -> {
                    selectedAnimationIndex = index;
                    openAnimationPanel();
                },
                () -> animationPreview,
                this::toggleAnimationPreview,
                timeline,
                this::closePopup);

        addScrollableFieldWidgets(layout.scrollableFields());
        addPopupWidgets(List.of(layout.closeButton()));
        propertyPanelScrollableWidgets = layout.scrollableFields();
        propertyPanelContentHeight = layout.contentHeight();
        int viewportTop = propertyPanelY + ElementPropertyPanel.HEADER_HEIGHT + ElementPropertyPanel.HEADER_GAP;
        int maxViewport = Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, this.field_22790 - viewportTop - PROPERTY_PANEL_BOTTOM_MARGIN);
        propertyPanelViewportHeight = rebuilding
                ? Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, Math.min(savedViewportHeight, maxViewport))
                : Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, Math.min(propertyPanelContentHeight, maxViewport));
        // Fields were just built at unscrolled positions, so the recorded scroll must be zero
        // before setPropertyPanelScroll shifts them to the saved offset.
        propertyPanelScrollY = 0;
        updatePropertyPanelWidgetVisibility();
        if (rebuilding) {
            setPropertyPanelScroll(savedScroll);
        }
    }

    /**
     * Selects only this element and builds its panel at the default position with zero scroll.
     * Field edits call beginChange with "prop" before replacing the element, while delete, copy
     * and the asset and colour pickers go through this screen's own methods. The viewport fits the
     * content, capped by the room left above PROPERTY_PANEL_BOTTOM_MARGIN and never below 60
     * pixels.
     */
    private void openPropertyPanel(GuiElement element) {
        closePopup();
        editSession.select(element.id());
        propertyPanelElementId = element.id();
        propertyPanelX = PROPERTY_PANEL_X;
        propertyPanelY = PROPERTY_PANEL_Y;
        ElementPropertyPanel.PanelLayout layout = ElementPropertyPanel.buildWidgets(
                element, propertyPanelX, propertyPanelY, this.field_22789, this.field_22790,
                class_310.method_1551().field_1772,
                updated -> {
                    editSession.beginChange("prop");
                    editSession.replaceElement(updated);
                },
                this::closePopupAndDeselect,
                () -> deleteElement(element.id()),
                ElementClipboard::copy,
                this::openAssetPicker,
                this::openColorPicker);

        addScrollableFieldWidgets(layout.scrollableFields());
        addPopupWidgets(List.of(layout.closeButton()));
        propertyPanelScrollableWidgets = layout.scrollableFields();
        propertyPanelContentHeight = layout.contentHeight();
        int viewportTop = propertyPanelY + ElementPropertyPanel.HEADER_HEIGHT + ElementPropertyPanel.HEADER_GAP;
        int maxViewport = Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, this.field_22790 - viewportTop - PROPERTY_PANEL_BOTTOM_MARGIN);
        propertyPanelViewportHeight = Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, Math.min(propertyPanelContentHeight, maxViewport));
        propertyPanelScrollY = 0;
        updatePropertyPanelWidgetVisibility();
    }

    /**
     * Present only while a panel is open and its content is taller than the viewport. The track
     * sits 3 pixels right of the viewport, 4 wide and as tall as the viewport.
     */
    private Optional<PixelRect> panelScrollbarTrackRect() {
        if (!panelOpen() || propertyPanelContentHeight <= propertyPanelViewportHeight) {
            return Optional.empty();
        }
        PixelRect viewport = propertyPanelViewportRect();
        return Optional.of(new PixelRect(viewport.right() + PANEL_SCROLLBAR_GAP, viewport.top(),
                PANEL_SCROLLBAR_WIDTH, viewport.height()));
    }

    /**
     * The thumb height is proportional to how much of the content is visible, and its top is
     * proportional to the scroll. With content 300, viewport 100 and track 100, the thumb is
     * max(12, 33) = 33 tall. The travel is then 67, and a scroll of 100 out of a maximum of 200
     * puts the thumb 33 pixels down.
     */
    private PixelRect panelScrollbarThumbRect(PixelRect track) {
        int maxScroll = Math.max(1, propertyPanelContentHeight - propertyPanelViewportHeight);
        int thumbHeight = Math.max(PANEL_SCROLLBAR_MIN_THUMB,
                track.height() * propertyPanelViewportHeight / propertyPanelContentHeight);
        int travel = Math.max(1, track.height() - thumbHeight);
        int thumbTop = track.top() + Math.min(travel, propertyPanelScrollY * travel / maxScroll);
        return new PixelRect(track.left(), thumbTop, track.width(), thumbHeight);
    }

    private void renderPropertyPanelScrollbar(class_332 graphics) {
        panelScrollbarTrackRect().ifPresent(track -> {
            PanelRenderer.renderBackground(graphics, track, PANEL_SCROLLBAR_TRACK_COLOR);
            PanelRenderer.renderBackground(graphics, panelScrollbarThumbRect(track), PANEL_SCROLLBAR_THUMB_COLOR);
        });
    }

    private boolean isInPanelScrollbar(double mouseX, double mouseY) {
        return panelScrollbarTrackRect()
                .map(track -> mouseX >= track.left() - PANEL_SCROLLBAR_HIT_MARGIN
                        && mouseX < track.right() + PANEL_SCROLLBAR_HIT_MARGIN
                        && mouseY >= track.top() && mouseY < track.bottom())
                .orElse(false);
    }

    /**
     * Inverse of panelScrollbarThumbRect. With the figures above, a thumb top 33 pixels down gives
     * round(33 × 200 / 67) = 99. setPropertyPanelScroll then clamps the result into range.
     */
    private void dragPanelScrollbarTo(double mouseY) {
        panelScrollbarTrackRect().ifPresent(track -> {
            PixelRect thumb = panelScrollbarThumbRect(track);
            int maxScroll = propertyPanelContentHeight - propertyPanelViewportHeight;
            int travel = Math.max(1, track.height() - thumb.height());
            double thumbTop = mouseY - scrollbarGrabOffsetY - track.top();
            setPropertyPanelScroll((int) Math.round(thumbTop * maxScroll / travel));
        });
    }

    private PixelRect propertyPanelViewportRect() {
        int top = propertyPanelY + ElementPropertyPanel.HEADER_HEIGHT + ElementPropertyPanel.HEADER_GAP;
        return new PixelRect(propertyPanelX, top, ElementPropertyPanel.FIELD_WIDTH, propertyPanelViewportHeight);
    }

    /**
     * A widget is shown when any part of it overlaps the viewport. Those cut by an edge stay
     * visible and are trimmed by the scissor in renderScrollableFields.
     */
    private void updatePropertyPanelWidgetVisibility() {
        PixelRect viewport = propertyPanelViewportRect();
        for (class_339 widget : propertyPanelScrollableWidgets) {
            widget.field_22764 = widget.method_46427() + widget.method_25364() > viewport.top()
                    && widget.method_46427() < viewport.bottom();
        }
    }

    /**
     * Clamps to between 0 and content minus viewport, then moves each field by the difference from
     * the current offset. Scrolling therefore shifts widget positions rather than redrawing at an
     * offset, and propertyPanelScrollY must always match the shift already applied.
     */
    private void setPropertyPanelScroll(int desiredScrollY) {
        int maxScroll = Math.max(0, propertyPanelContentHeight - propertyPanelViewportHeight);
        int clamped = Math.max(0, Math.min(desiredScrollY, maxScroll));
        int appliedDelta = clamped - propertyPanelScrollY;
        if (appliedDelta != 0) {
            for (class_339 widget : propertyPanelScrollableWidgets) {
                widget.method_46419(widget.method_46427() - appliedDelta);
            }
            propertyPanelScrollY = clamped;
        }
        updatePropertyPanelWidgetVisibility();
    }

    private boolean isInPropertyPanelResizeHandle(double mouseX, double mouseY) {
        if (propertyPanelScrollableWidgets.isEmpty()) {
            return false;
        }
        PixelRect viewport = propertyPanelViewportRect();
        int half = PANEL_RESIZE_HANDLE_SIZE / 2;
        int handleX = viewport.right() - half;
        int handleY = viewport.bottom() - half;
        return mouseX >= handleX - RESIZE_HIT_MARGIN && mouseX < handleX + PANEL_RESIZE_HANDLE_SIZE + RESIZE_HIT_MARGIN
                && mouseY >= handleY - RESIZE_HIT_MARGIN && mouseY < handleY + PANEL_RESIZE_HANDLE_SIZE + RESIZE_HIT_MARGIN;
    }

    /**
     * The height can't drop below 60, exceed the content, or reach past the screen bottom margin.
     * The scroll is then re-clamped because a taller viewport lowers the maximum scroll.
     */
    private void resizePropertyPanelViewport(int deltaY) {
        int viewportTop = propertyPanelY + ElementPropertyPanel.HEADER_HEIGHT + ElementPropertyPanel.HEADER_GAP;
        int maxByScreen = Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, this.field_22790 - viewportTop - PROPERTY_PANEL_BOTTOM_MARGIN);
        int maxHeight = Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT, Math.min(propertyPanelContentHeight, maxByScreen));
        propertyPanelViewportHeight = Math.max(PROPERTY_PANEL_MIN_VIEWPORT_HEIGHT,
                Math.min(propertyPanelViewportHeight + deltaY, maxHeight));
        setPropertyPanelScroll(propertyPanelScrollY);
    }

    private void deleteElement(String elementId) {
        deleteElements(List.of(elementId));
    }

    /**
     * Removes all ids as one change, then closes any popup and clears the selection so no panel
     * points at a removed element. An empty list does nothing.
     */
    private void deleteElements(List<String> elementIds) {
        if (elementIds.isEmpty()) {
            return;
        }
        editSession.beginChange(null);
        for (String elementId : elementIds) {
            editSession.removeElement(elementId);
        }
        closePopupAndDeselect();
    }

    private void undoEdit() {
        if (editSession.undo()) {
            refreshOpenPropertyPanelAfterHistory();
            EditorToast.show("Undo");
        } else {
            EditorToast.show("Nothing to undo");
        }
    }

    private void redoEdit() {
        if (editSession.redo()) {
            refreshOpenPropertyPanelAfterHistory();
            EditorToast.show("Redo");
        } else {
            EditorToast.show("Nothing to redo");
        }
    }

    /**
     * After undo or redo the panel is rebuilt from the restored state. A property panel whose
     * element no longer exists is closed with the selection cleared instead. The rebuilt property
     * panel comes back at the default position.
     */
    private void refreshOpenPropertyPanelAfterHistory() {
        if (animationPanelOpen) {
            openAnimationPanel();
            return;
        }
        if (propertyPanelElementId == null) {
            return;
        }
        editSession.findElement(propertyPanelElementId).ifPresentOrElse(
                this::openPropertyPanel,
                this::closePopupAndDeselect);
    }

    /**
     * Registers through method_37063, unlike addScrollableFieldWidgets, which uses method_25429.
     * Both lists land in popupWidgets so closePopup and movePropertyPanel reach them.
     */
    private void addPopupWidgets(List<class_339> widgets) {
        for (class_339 widget : widgets) {
            method_37063(widget);
        }
        popupWidgets.addAll(widgets);
    }

    private void addScrollableFieldWidgets(List<class_339> widgets) {
        for (class_339 widget : widgets) {
            method_25429(widget);
        }
        popupWidgets.addAll(widgets);
    }

    /**
     * Starts from the given colour, or white when empty. The picker sits right of the property
     * panel when it fits on screen, otherwise left of it, and never left of x 0.
     */
    private void openColorPicker(Optional<ColorRGBA> initial, Consumer<Optional<ColorRGBA>> onChosen) {
        ColorRGBA start = initial.orElse(ColorRGBA.WHITE);
        colorChannels[0] = start.red();
        colorChannels[1] = start.green();
        colorChannels[2] = start.blue();
        colorChannels[3] = start.alpha();
        colorPickerOnChosen = onChosen;
        int rightX = propertyPanelX + ElementPropertyPanel.FIELD_WIDTH + ASSET_PICKER_GAP;
        colorPickerX = rightX + COLOR_PICKER_WIDTH <= this.field_22789
                ? rightX : Math.max(0, propertyPanelX - COLOR_PICKER_WIDTH - ASSET_PICKER_GAP);
        colorPickerY = propertyPanelY;
        colorPickerOpen = true;
    }

    private void closeColorPicker() {
        colorPickerOpen = false;
        draggingColorChannel = -1;
        colorPickerOnChosen = null;
    }

    /**
     * Title row, gap, swatch, gap, four channel rows and bottom padding: 16 + 4 + 16 + 4 + 64 + 6
     * = 110.
     */
    private int colorPickerHeight() {
        return COLOR_ROW_H + 4 + COLOR_SWATCH_H + 4 + COLOR_ROW_H * 4 + COLOR_PICKER_PAD;
    }

    private PixelRect colorPickerBounds() {
        return new PixelRect(colorPickerX, colorPickerY, COLOR_PICKER_WIDTH, colorPickerHeight());
    }

    /**
     * Rows start 40 pixels below the picker top and are 16 apart, so channel 3 starts at 88.
     */
    private int colorRowY(int channel) {
        return colorPickerY + COLOR_ROW_H + 4 + COLOR_SWATCH_H + 4 + channel * COLOR_ROW_H;
    }

    private int colorTrackLeft() {
        return colorPickerX + COLOR_PICKER_PAD + COLOR_LABEL_W;
    }

    private int colorTrackRight() {
        return colorPickerX + COLOR_PICKER_WIDTH - COLOR_PICKER_PAD - COLOR_VALUE_W;
    }

    /**
     * The track runs from 18 to 120 pixels inside the picker, 102 wide. A mouse 51 pixels along
     * gives round(0.5 × 255) = 128, and positions past either end clamp to 0 or 255.
     */
    private int colorValueFromMouseX(double mouseX) {
        double t = (mouseX - colorTrackLeft()) / (colorTrackRight() - colorTrackLeft());
        return Math.max(0, Math.min(255, (int) Math.round(t * 255.0)));
    }

    /**
     * Accepts presses up to 4 pixels beyond either end of the track, so the extremes are easy to
     * reach, then picks the row by y. Returns −1 when the press is outside all rows.
     */
    private int colorChannelAt(double mouseX, double mouseY) {
        if (mouseX < colorTrackLeft() - 4 || mouseX > colorTrackRight() + 4) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            int rowY = colorRowY(i);
            if (mouseY >= rowY && mouseY < rowY + COLOR_ROW_H) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every change is passed on immediately, so there is no separate confirm step, and closing the
     * picker keeps the last colour applied.
     */
    private void applyColorPicker() {
        if (colorPickerOnChosen != null) {
            colorPickerOnChosen.accept(Optional.of(new ColorRGBA(
                    colorChannels[0], colorChannels[1], colorChannels[2], colorChannels[3])));
        }
    }

    /**
     * The 16-pixel box at the top-right closes the picker, and a press on a channel row sets the
     * value and starts a drag. Any other press inside the picker is still consumed so it doesn't
     * reach the canvas beneath. Presses outside, or with any button but 0, return false.
     */
    private boolean handleColorPickerClick(double mouseX, double mouseY, int button) {
        if (!colorPickerOpen || button != 0) {
            return false;
        }
        int xLeft = colorPickerX + COLOR_PICKER_WIDTH - 16;
        if (mouseX >= xLeft && mouseX < xLeft + 16
                && mouseY >= colorPickerY && mouseY < colorPickerY + COLOR_ROW_H) {
            closeColorPicker();
            return true;
        }
        int channel = colorChannelAt(mouseX, mouseY);
        if (channel >= 0) {
            draggingColorChannel = channel;
            colorChannels[channel] = colorValueFromMouseX(mouseX);
            applyColorPicker();
            return true;
        }
        return colorPickerBounds().contains((int) mouseX, (int) mouseY);
    }

    private void renderColorPicker(class_332 graphics) {
        class_327 font = class_310.method_1551().field_1772;
        PixelRect panel = colorPickerBounds();
        PanelRenderer.renderBackground(graphics, panel, POPUP_BACKDROP_COLOR);
        PanelRenderer.renderBorder(graphics, panel, ColorRGBA.WHITE.withAlpha(120), false);

        PixelRect header = new PixelRect(colorPickerX, colorPickerY,
                COLOR_PICKER_WIDTH - 16,
                16);
        PanelRenderer.renderBackground(graphics, header, PANEL_HEADER_COLOR);
        graphics.method_27535(font, class_2561.method_43470("Color"), colorPickerX + 4,
                colorPickerY + 4,
                ColorRGBA.WHITE.packedARGB());
        graphics.method_27535(font, class_2561.method_43470("X"),
                colorPickerX + COLOR_PICKER_WIDTH - 16 + 5,
                colorPickerY + 4,
                ColorRGBA.WHITE.packedARGB());

        ColorRGBA current = new ColorRGBA(
                colorChannels[0], colorChannels[1], colorChannels[2], colorChannels[3]);
        PixelRect swatch = new PixelRect(colorPickerX + COLOR_PICKER_PAD,
                colorPickerY + COLOR_ROW_H + 4, COLOR_PICKER_WIDTH - COLOR_PICKER_PAD * 2, 14);
        PanelRenderer.renderBackground(graphics, swatch, current);
        PanelRenderer.renderBorder(graphics, swatch, ColorRGBA.WHITE.withAlpha(120), false);

        int trackLeft = colorTrackLeft();
        int trackRight = colorTrackRight();
        // The white knob is 3 pixels wide, centred on the end of the filled part. A value of 128
        // fills round(102 × 128 / 255) = 51 pixels.
        int knobHalf = 1;
        for (int i = 0; i < 4; i++) {
            int rowY = colorRowY(i);
            int trackY = rowY + (COLOR_ROW_H - COLOR_TRACK_H) / 2;
            graphics.method_27535(font, class_2561.method_43470(String.valueOf(COLOR_CHANNEL_LABELS[i])),
                    colorPickerX + COLOR_PICKER_PAD,
                    rowY + (COLOR_ROW_H - 9) / 2,
                    ColorRGBA.WHITE.packedARGB());
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(trackLeft, trackY, trackRight - trackLeft, COLOR_TRACK_H),
                    new ColorRGBA(20, 20, 20, 220));
            int filledW = Math.round((trackRight - trackLeft) * (colorChannels[i] / 255f));
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(trackLeft, trackY, filledW, COLOR_TRACK_H), COLOR_CHANNEL_TINTS[i]);
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(trackLeft + filledW - knobHalf, rowY + 1, knobHalf * 2 + 1, COLOR_ROW_H - 2),
                    ColorRGBA.WHITE);
            graphics.method_27535(font, class_2561.method_43470(String.valueOf(colorChannels[i])),
                    trackRight + 4, rowY + (COLOR_ROW_H - 9) / 2,
                    ColorRGBA.WHITE.packedARGB());
        }
    }

    /**
     * Resets every popup-related state at once: widgets, panel ids, preview, timeline, scrub,
     * panel drags, element resize, delete arming and both pickers. Element move and rotation drags
     * are left running.
     */
    private void closePopup() {
        for (class_339 widget : popupWidgets) {
            method_37066(widget);
        }
        popupWidgets.clear();
        propertyPanelScrollableWidgets = List.of();
        propertyPanelElementId = null;
        animationPanelOpen = false;
        animationPreview = false;
        if (timeline != null) {
            method_37066(timeline);
            timeline = null;
        }
        animations.scrubTo(null);
        draggingPropertyPanel = false;
        resizingElementId = null;
        resizingPropertyPanelViewport = false;
        draggingPanelScrollbar = false;
        keyboardDeleteArmed = false;
        closeAssetPicker();
        closeColorPicker();
    }

    private void closePopupAndDeselect() {
        closePopup();
        editSession.clearSelection();
    }

    /**
     * The slot is stored before closeAssetPicker, which leaves it alone. Known hashes are
     * requested from SpriteTextureCache, the header widgets are built, then the results.
     */
    private void openAssetPicker(AssetSlot slot) {
        assetPickerSlot = slot;
        closeAssetPicker();
        assetPickerOpen = true;
        assetPickerState = AssetPicker.PickerState.initial();
        SpriteTextureCache.requestKnownHashes();
        rebuildAssetPickerStaticWidgets();
        refreshAssetPickerResults();
    }

    private void closeAssetPicker() {
        for (class_339 widget : assetPickerStaticWidgets) {
            method_37066(widget);
        }
        for (class_339 widget : assetPickerResultWidgets) {
            method_37066(widget);
        }
        assetPickerStaticWidgets = List.of();
        assetPickerResultWidgets = List.of();
        assetPickerOpen = false;
        assetPickerScrollY = 0;
    }

    /**
     * The position the widgets were built at is recorded so repositionAssetPickerWidgets can later
     * move them by a delta.
     */
    private void rebuildAssetPickerStaticWidgets() {
        for (class_339 widget : assetPickerStaticWidgets) {
            method_37066(widget);
        }
        assetPickerWidgetsX = assetPickerX();
        assetPickerWidgetsY = assetPickerY();
        AssetPicker.StaticLayout layout = AssetPicker.buildStaticWidgets(
                assetPickerWidgetsX, assetPickerWidgetsY,
                assetPickerState, class_310.method_1551().field_1772,
                this::closeAssetPicker, () -> assetPickerState, this::setAssetPickerState);
        for (class_339 widget : layout.widgets()) {
            method_37063(widget);
        }
        assetPickerStaticWidgets = layout.widgets();
        assetPickerResultsTop = layout.resultsTop();
    }

    private void setAssetPickerState(AssetPicker.PickerState newState) {
        assetPickerState = newState;
        refreshAssetPickerResults();
    }

    /**
     * Results are rebuilt at unscrolled positions, so the scroll resets to 0. The content height
     * is the row count times RESULT_ROW_HEIGHT. Results register through method_25429 and are
     * drawn clipped by renderAssetPicker.
     */
    private void refreshAssetPickerResults() {
        for (class_339 widget : assetPickerResultWidgets) {
            method_37066(widget);
        }
        List<class_339> results = AssetPicker.buildResultWidgets(
                assetPickerX(), assetPickerResultsTop, assetPickerState, this::pickAsset);
        for (class_339 widget : results) {
            method_25429(widget);
        }
        assetPickerResultWidgets = results;
        assetPickerContentHeight = results.size() * AssetPicker.RESULT_ROW_HEIGHT;
        assetPickerScrollY = 0;
        updateAssetPickerWidgetVisibility();
    }

    /**
     * Right of the panel when the picker fits on screen there, otherwise left of it. Unlike the
     * colour picker, this position isn't clamped at 0.
     */
    private int assetPickerX() {
        int rightX = propertyPanelX + ElementPropertyPanel.FIELD_WIDTH + ASSET_PICKER_GAP;
        return rightX + AssetPicker.PANEL_WIDTH <= this.field_22789
                ? rightX : propertyPanelX - AssetPicker.PANEL_WIDTH - ASSET_PICKER_GAP;
    }

    private int assetPickerY() {
        return propertyPanelY;
    }

    /**
     * At most 200 pixels tall, limited to the room above the bottom margin but never shorter than
     * one result row.
     */
    private PixelRect assetPickerViewportRect() {
        int maxViewport = Math.max(AssetPicker.RESULT_ROW_HEIGHT,
                this.field_22790 - assetPickerResultsTop - PROPERTY_PANEL_BOTTOM_MARGIN);
        int viewportHeight = Math.min(ASSET_PICKER_VIEWPORT_HEIGHT, maxViewport);
        return new PixelRect(assetPickerX(), assetPickerResultsTop, AssetPicker.PANEL_WIDTH, viewportHeight);
    }

    private void updateAssetPickerWidgetVisibility() {
        PixelRect viewport = assetPickerViewportRect();
        for (class_339 widget : assetPickerResultWidgets) {
            widget.field_22764 = widget.method_46427() + widget.method_25364() > viewport.top()
                    && widget.method_46427() < viewport.bottom();
        }
    }

    private void setAssetPickerScroll(int desiredScrollY) {
        PixelRect viewport = assetPickerViewportRect();
        int maxScroll = Math.max(0, assetPickerContentHeight - viewport.height());
        int clamped = Math.max(0, Math.min(desiredScrollY, maxScroll));
        int appliedDelta = clamped - assetPickerScrollY;
        if (appliedDelta != 0) {
            for (class_339 widget : assetPickerResultWidgets) {
                widget.method_46419(widget.method_46427() - appliedDelta);
            }
            assetPickerScrollY = clamped;
        }
        updateAssetPickerWidgetVisibility();
    }

    private void renderAssetPicker(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = assetPickerX();
        int y = assetPickerY();
        PixelRect viewport = assetPickerViewportRect();

        PixelRect backdrop = new PixelRect(x - POPUP_BACKDROP_PADDING, y - POPUP_BACKDROP_PADDING,
                AssetPicker.PANEL_WIDTH + POPUP_BACKDROP_PADDING * 2,
                viewport.bottom() - y + POPUP_BACKDROP_PADDING * 2);
        PanelRenderer.renderBackground(graphics, backdrop, POPUP_BACKDROP_COLOR);
        PanelRenderer.renderBorder(graphics, backdrop, ColorRGBA.WHITE.withAlpha(120), false);

        int stripWidth = AssetPicker.PANEL_WIDTH - 16;
        PixelRect strip = new PixelRect(x, y, stripWidth, AssetPicker.HEADER_HEIGHT);
        PanelRenderer.renderBackground(graphics, strip, PANEL_HEADER_COLOR);
        graphics.method_27535(class_310.method_1551().field_1772, class_2561.method_43470("Assets"),
                x + 4, y + 4,
                ColorRGBA.WHITE.packedARGB());

        graphics.method_44379(viewport.left(), viewport.top(), viewport.right(), viewport.bottom());
        for (class_339 widget : assetPickerResultWidgets) {
            widget.method_25394(graphics, mouseX, mouseY, partialTick);
        }
        graphics.method_44380();
    }

    /**
     * A choice that doesn't fit the element and slot yields null and changes nothing, leaving the
     * picker open. Otherwise it is applied as one change, the picker closes, and the panel is
     * rebuilt at its saved position and scroll so the new asset shows.
     */
    private void pickAsset(boolean isMinecraftAsset, String id) {
        if (propertyPanelElementId == null) {
            return;
        }
        editSession.findElement(propertyPanelElementId).ifPresent(element -> {
            GuiElement updated = applyPickedAsset(element, isMinecraftAsset, id);
            if (updated == null) {
                return;
            }
            editSession.beginChange(null);
            editSession.replaceElement(updated);
            closeAssetPicker();
            int savedX = propertyPanelX;
            int savedY = propertyPanelY;
            int savedScroll = propertyPanelScrollY;
            openPropertyPanel(updated);
            movePropertyPanel(savedX - propertyPanelX, savedY - propertyPanelY);
            setPropertyPanelScroll(savedScroll);
        });
    }

    /**
     * Only a sprite slot accepts a Minecraft item. A hash there takes its frame count and sequence
     * from SpriteTextureCache, or one frame with an empty sequence when nothing is cached.
     * Progress bar and slider slots accept only hashes, and a slot that doesn't match the
     * element's type returns null.
     */
    private @Nullable GuiElement applyPickedAsset(GuiElement element, boolean isMinecraftAsset, String id) {
        return switch (assetPickerSlot) {
            case SPRITE -> element instanceof SpriteElement sprite
                    ? (isMinecraftAsset
                            ? sprite.withMinecraftItem(Optional.of(id), sprite.glint())
                            : SpriteTextureCache.framesFor(id)
                                    .map(frames -> sprite.withTexture(Optional.of(id), frames.frameCount(), frames.sequence()))
                                    .orElseGet(() -> sprite.withTexture(Optional.of(id), 1, List.of())))
                    : null;
            case PROGRESS_EMPTY -> element instanceof ProgressBarElement bar && !isMinecraftAsset
                    ? bar.withEmptySpriteHash(Optional.of(id)) : null;
            case PROGRESS_FILL -> element instanceof ProgressBarElement bar && !isMinecraftAsset
                    ? bar.withFillSpriteHash(Optional.of(id)) : null;
            case SLIDER -> element instanceof SliderElement slider && !isMinecraftAsset
                    ? slider.withTextureHash(Optional.of(id)) : null;
        };
    }
}
