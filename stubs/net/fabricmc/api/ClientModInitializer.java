// Stand-in for Fabric Loader's ClientModInitializer (the "client" entrypoint), written from the project's callers.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
