package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft's server-forced player position. */
public record ClientboundPlayerPositionPacket(double x, double y, double z) {
}
