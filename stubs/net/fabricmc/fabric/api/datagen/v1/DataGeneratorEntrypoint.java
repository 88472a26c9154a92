// Stand-in for Fabric API's DataGeneratorEntrypoint ("fabric-datagen" entrypoint), written from the project's callers.
package net.fabricmc.fabric.api.datagen.v1;

@FunctionalInterface
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);
}
