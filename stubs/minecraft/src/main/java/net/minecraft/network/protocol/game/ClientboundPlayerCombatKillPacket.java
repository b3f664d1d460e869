package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's "you died" packet. */
public record ClientboundPlayerCombatKillPacket(int playerId, Component message) {
}
