/*
 * Defers opening a class_437 to the end of a client tick. open only stores a supplier, and the
 * listener registered by init calls it and passes the result to method_1507. init must have run
 * for open to have any effect, and a second open before that tick replaces the first.
 */
package org.test.advanced_text_display.client.screen;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class PendingScreen {
    private static Supplier<class_437> pending;

    private PendingScreen() {
    }

    public static void open(Supplier<class_437> screenSupplier) {
        pending = screenSupplier;
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (pending != null) {
                // The field is cleared before the supplier runs, so a supplier that calls open
                // itself schedules a screen for a later tick and is not lost.
                Supplier<class_437> toOpen = pending;
                pending = null;
                client.method_1507(toOpen.get());
            }
        });
    }
}
