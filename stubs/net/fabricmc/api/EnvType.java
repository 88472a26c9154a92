// Stand-in for Fabric Loader's EnvType (physical side), written from the project's callers.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
