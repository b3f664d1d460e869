package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft's hurt animation packet. */
public record ClientboundHurtAnimationPacket(int id, float yaw) {
}
