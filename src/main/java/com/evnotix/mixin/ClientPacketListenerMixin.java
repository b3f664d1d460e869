/*
 * Hooks the client's handling of server packets to turn them into combat and death signals for the
 * mod. Damage events on other living entities go to kill attribution, while damage events and hurt
 * animations on the local player may reset the combo. Combat-kill packets for the local player,
 * zero-health updates and respawns feed the kill/death tracker. Large server-forced moves are
 * reported as teleport-like: a HEAD hook on the move handler stores the player's position and a
 * TAIL hook on the same handler compares against it, with a flag linking the two.
 */
package com.evnotix.mixin;

import com.evnotix.KillAttribution;
import com.evnotix.KillDeathTracker;
import com.evnotix.EvnoTixMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
@Environment(EnvType.CLIENT)
public class ClientPacketListenerMixin {

	/**
	 * Position captured just before a server move packet is applied; read by the TAIL hook only
	 * while the flag below is set.
	 */
	@Unique
	private double evnotix$preMoveX;
	@Unique
	private double evnotix$preMoveY;
	@Unique
	private double evnotix$preMoveZ;
	/**
	 * True between a HEAD capture and the matching TAIL comparison, so the TAIL hook skips when no
	 * position was stored for this packet.
	 */
	@Unique
	private boolean evnotix$hasPreMove;

	@Inject(method = "handleDamageEvent", at = @At("TAIL"), require = 0)
	private void evnotix$afterDamageEvent(ClientboundDamageEventPacket packet, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.player == null || mc.level == null) {
			return;
		}
		// Damage to any other entity matters only for kill attribution, and only when its id
		// resolves in the client level to a LivingEntity; unknown or non-living ids are dropped.
		if (packet.entityId() != mc.player.getId()) {
			if (mc.level.getEntity(packet.entityId()) instanceof LivingEntity victim) {
				KillAttribution.onLocalPlayerDamagedEntity(packet.getSource(mc.level), victim, mc.player);
			}
			return;
		}
		// The local player took damage, so the damage source decides whether the combo resets.
		EvnoTixMod.maybeResetComboFromDamage(packet.getSource(mc.level), "ClientPacketListener#handleDamageEvent");
	}

	@Inject(method = "handleHurtAnimation", at = @At("TAIL"), require = 0)
	private void evnotix$afterHurtAnimation(ClientboundHurtAnimationPacket packet, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.player == null) {
			return;
		}
		// Hurt animations carry only an entity id, so this combo reset gets no damage source.
		if (packet.id() != mc.player.getId()) {
			return;
		}
		EvnoTixMod.maybeResetComboFromLocalHurt("ClientPacketListener#handleHurtAnimation");
	}

	@Inject(method = "handlePlayerCombatKill", at = @At("TAIL"), require = 0)
	private void evnotix$onCombatKill(ClientboundPlayerCombatKillPacket packet, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.player == null) {
			return;
		}
		// Only the local player's own death counts; kill packets about other players are ignored.
		if (packet.playerId() != mc.player.getId()) {
			return;
		}
		KillDeathTracker.noteStrongDeathSignal("combat_kill_packet");
	}

	/**
	 * A health update of zero or less counts as a strong death signal.
	 */
	@Inject(method = "handleSetHealth", at = @At("TAIL"), require = 0)
	private void evnotix$onSetHealth(ClientboundSetHealthPacket packet, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.player == null) {
			return;
		}
		if (packet.getHealth() <= 0.0F) {
			KillDeathTracker.noteStrongDeathSignal("set_health_zero");
		}
	}

	@Inject(method = "handleRespawn", at = @At("TAIL"), require = 0)
	private void evnotix$onRespawn(ClientboundRespawnPacket packet, CallbackInfo ci) {
		// Runs for every respawn packet, with no player or id check.
		KillDeathTracker.noteRespawnPacket();
	}

	@Inject(method = "handleMovePlayer", at = @At("HEAD"), require = 0)
	private void evnotix$beforeMovePlayer(ClientboundPlayerPositionPacket packet, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.player == null) {
			return;
		}
		// Captured at HEAD, before the handler repositions the player, so the TAIL hook measures
		// the server-imposed displacement.
		evnotix$preMoveX = mc.player.getX();
		evnotix$preMoveY = mc.player.getY();
		evnotix$preMoveZ = mc.player.getZ();
		evnotix$hasPreMove = true;
	}

	@Inject(method = "handleMovePlayer", at = @At("TAIL"), require = 0)
	private void evnotix$afterMovePlayer(ClientboundPlayerPositionPacket packet, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.player == null || !evnotix$hasPreMove) {
			return;
		}
		double dx = mc.player.getX() - evnotix$preMoveX;
		double dy = mc.player.getY() - evnotix$preMoveY;
		double dz = mc.player.getZ() - evnotix$preMoveZ;
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Cleared before the threshold check so each capture is compared at most once.
		evnotix$hasPreMove = false;
		// Server-forced jumps of more than 64 blocks are reported as teleport-like moves
		if (distance > 64.0) {
			KillDeathTracker.noteTeleportLikeMove(distance);
		}
	}
}
