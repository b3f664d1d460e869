package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft's respawn packet. */
public record ClientboundRespawnPacket() {
}
