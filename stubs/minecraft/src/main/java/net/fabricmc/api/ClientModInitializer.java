package net.fabricmc.api;

/** Stand-in for Fabric's client entry point. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
