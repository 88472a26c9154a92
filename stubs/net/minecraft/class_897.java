// Stand-in for Minecraft's entity renderer (class_897, EntityRenderer): builds a render state for the placeholder box.
package net.minecraft;

/**
 * Fills only the tick progress, height, label and width, with the label and width taken from
 * stub-only fields; the real method updates the full render state from the entity.
 */
public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected abstract S createState();

    public S method_62425(T entity, float tickProgress) {
        S state = createState();
        state.field_53328 = tickProgress;
        state.height = entity.method_17682();
        if (entity instanceof class_1299.Spawned spawned) {
            state.label = spawned.type.id.method_12832();
            state.width = spawned.type.width;
        } else if (entity instanceof class_1542 item) {
            state.label = item.stack.item.id.method_12832();
            state.width = 0.25F;
        } else if (entity instanceof class_1657 player) {
            state.label = player.method_7334().getName();
        }
        return state;
    }
}
