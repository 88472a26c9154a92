// Stand-in for Fabric Loader's ModInitializer (the "main" entrypoint), written from the project's callers.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
