package org.test.advanced_text_display.client.screen.edit;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_7923;

import org.test.advanced_text_display.client.screen.PanelRenderer;
import org.test.advanced_text_display.client.screen.SpriteTextureCache;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.ColorRGBA;

/**
 * One clickable row in an asset picker result list: a preview icon and the asset id as text. For a Minecraft
 * item/block it draws the real item; for a custom-resource texture it draws the sprite; when neither can be resolved
 * a placeholder square is drawn instead, so every row has something to look at.
 */
@Environment(EnvType.CLIENT)
public final class AssetResultWidget extends class_339 {
    /**
     * The icon is a fixed 16 by 16 square. Row heights smaller than that push iconY above the
     * row's top edge.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_PADDING = 2;
    /**
     * All three fills use alpha 200, so what lies behind the list shows through slightly.
     */
    private static final ColorRGBA PLACEHOLDER_COLOR = new ColorRGBA(80, 80, 80, 200);
    private static final ColorRGBA HOVER_BACKGROUND = new ColorRGBA(90, 90, 90, 200);
    private static final ColorRGBA BACKGROUND = new ColorRGBA(60, 60, 60, 200);

    private final boolean minecraftAsset;
    private final String assetId;
    private final Runnable onPress;

    public AssetResultWidget(final int x, final int y, final int width, final int height,
                             final class_2561 message, final boolean minecraftAsset, final String assetId,
                             final Runnable onPress) {
        super(x, y, width, height, message);

        this.minecraftAsset = minecraftAsset;
        this.assetId = assetId;
        this.onPress = onPress;
    }

    @Override
    protected void method_48579(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The background is drawn first so the icon and text land on top of it. field_22762 picks
        // the hover shade.
        PanelRenderer.renderBackground(graphics,
                new PixelRect(method_46426(), method_46427(), method_25368(), method_25364()),
                field_22762 ? HOVER_BACKGROUND : BACKGROUND);

        final int iconX = method_46426() + ICON_PADDING;
        // This centres the icon vertically. For example, a row 20 high puts it at y + 2.
        final int iconY = method_46427() + (method_25364() - ICON_SIZE) / 2;

        if (minecraftAsset) {
            renderItemIcon(graphics, iconX, iconY);
        } else {
            renderCustomIcon(graphics, iconX, iconY);
        }

        // The text starts 4 pixels past the icon's right edge. That is 22 pixels from the row's
        // left edge once the 2-pixel padding is included.
        final int textX = iconX + ICON_SIZE + 4;
        // This centres one text line of height field_2000 within the row.
        final int textY = method_46427() + (method_25364() - class_310.method_1551().field_1772.field_2000) / 2;

        // The rectangle runs from textX to the row's right edge over the full row height.
        // method_44380 below closes the pair and must stay matched with it.
        graphics.method_44379(textX, method_46427(), method_46426() + method_25368(), method_46427() + method_25364());
        graphics.method_27535(class_310.method_1551().field_1772, method_25369(), textX, textY, ColorRGBA.WHITE.packedARGB());
        graphics.method_44380();
    }

    /**
     * Renders the real item icon a Minecraft item/block id refers to, or a neutral placeholder square when the id is not
     * in the item registry.
     *
     * @param graphics the gui graphics to render into
     * @param iconX the left edge of the icon square
     * @param iconY the top edge of the icon square
     */
    private void renderItemIcon(final class_332 graphics, final int iconX, final int iconY) {
        // method_12829 may return null for an id it cannot parse. That case falls into the same
        // placeholder path as an id missing from the registry.
        final class_2960 location = class_2960.method_12829(assetId);
        final Optional<class_1792> item = location == null ? Optional.empty()
                                                           : class_7923.field_41178.method_17966(location);

        if (item.isEmpty()) {
            PanelRenderer.renderBackground(graphics, new PixelRect(iconX, iconY, ICON_SIZE, ICON_SIZE), PLACEHOLDER_COLOR);
            return;
        }

        // A fresh class_1799 is built on every frame for the looked-up item.
        graphics.method_51427(new class_1799(item.get()), iconX, iconY);
    }

    /**
     * Renders the custom-resource texture the asset id refers to over the full uv range. Falls back to a placeholder
     * square if no texture is available, so a list row never renders blank.
     *
     * @param graphics the gui graphics to render into
     * @param iconX the left edge of the icon square
     * @param iconY the top edge of the icon square
     */
    private void renderCustomIcon(final class_332 graphics, final int iconX, final int iconY) {
        // Any id the cache has no texture for ends up as the grey placeholder square.
        final Optional<class_2960> texture = SpriteTextureCache.textureFor(assetId);

        if (texture.isEmpty()) {
            PanelRenderer.renderBackground(graphics, new PixelRect(iconX, iconY, ICON_SIZE, ICON_SIZE), PLACEHOLDER_COLOR);
            return;
        }

        // The 0 to 1 ranges take the whole texture and draw it into the 16 by 16 icon square.
        graphics.method_70845(texture.get(), iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE,
                0.0f, 1.0f, 0.0f, 1.0f);
    }

    @Override
    public void method_25348(final double mouseX, final double mouseY) {
        // Every click runs onPress, wherever it lands inside the row.
        onPress.run();
    }

    @Override
    protected void method_47399(final class_6382 narrationElementOutput) {
        method_37021(narrationElementOutput);
    }
}
