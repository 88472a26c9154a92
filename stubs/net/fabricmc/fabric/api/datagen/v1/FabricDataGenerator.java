// Stand-in for Fabric API's FabricDataGenerator: packs hold no providers, they are only counted.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.Objects;

public class FabricDataGenerator {
    private int packCount;

    // Nothing is generated, so the output folder is only checked, not written.
    public FabricDataGenerator(Path outputDir) {
        Objects.requireNonNull(outputDir, "outputDir");
    }

    public Pack createPack() {
        packCount++;
        return new Pack();
    }

    public int packCount() {
        return packCount;
    }

    public final class Pack {
        private Pack() {
        }
    }
}
