package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Stand-in for Fabric's client command source: where command feedback goes. */
@FunctionalInterface
public interface FabricClientCommandSource {
    void sendFeedback(Component message);
}
