package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;

/** Stand-in for Minecraft's connection to the server: chat sent is printed; the packets the mod hooks are handled plainly. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void sendChat(String message) {
        minecraft.print("[chat] " + message);
    }

    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
        // The hurt animation is not rebuilt.
    }

    public void handleHurtAnimation(ClientboundHurtAnimationPacket packet) {
        // The hurt animation is not rebuilt.
    }

    public void handlePlayerCombatKill(ClientboundPlayerCombatKillPacket packet) {
        if (minecraft.player != null && packet.playerId() == minecraft.player.getId()) {
            minecraft.setScreen(new DeathScreen(packet.message()));
        }
    }

    public void handleSetHealth(ClientboundSetHealthPacket packet) {
        minecraft.player.setHealth(packet.getHealth());
    }

    /** A respawn gives a new local player entity and closes the death screen. */
    public void handleRespawn(ClientboundRespawnPacket packet) {
        LocalPlayer old = minecraft.player;
        minecraft.level.removeEntity(old.getId());
        minecraft.player = new LocalPlayer(minecraft, old.getName().getString());
        minecraft.level.addEntity(minecraft.player);
        minecraft.setScreen(null);
    }

    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        minecraft.player.setPos(packet.x(), packet.y(), packet.z());
    }
}
