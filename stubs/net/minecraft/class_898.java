// Stand-in for Minecraft's entity render dispatcher (class_898, EntityRenderDispatcher): living or plain renderer.
package net.minecraft;

public class class_898 {
    private final class_897<class_1297, class_10042> living = new class_897<>() {
        @Override
        protected class_10042 createState() {
            return new class_10042();
        }
    };
    private final class_897<class_1297, class_10017> plain = new class_897<>() {
        @Override
        protected class_10017 createState() {
            return new class_10017();
        }
    };

    class_898() {
    }

    /**
     * Returns one of two shared renderers, picked only by whether the entity counts as living
     * here, unlike the real dispatcher, which looks up the renderer registered for each entity
     * type.
     */
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        boolean isLiving = entity instanceof class_1657
                || entity instanceof class_1299.Spawned spawned && spawned.type.living;
        return isLiving ? living : plain;
    }
}
