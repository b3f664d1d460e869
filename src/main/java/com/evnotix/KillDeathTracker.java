/*
 * Runs once per client tick to detect the local player's death and any kills credited to the local
 * player, and calls EvnoTixMod's overlay triggers for them. A death is detected from signals tried
 * in order: the death screen, a dead-or-dying edge, a recent strong death signal, entry into
 * spectator with evidence of death, and respawn or long-teleport packets noted soon after such
 * evidence. deathHandledThisLife latches after the first trigger and clears only once the player
 * is alive, out of spectator and off the death screen, so each life yields one death overlay. The
 * note methods store packet-side signals as timestamps that tick reads, and resetState returns
 * every field to its starting value. Kills are found by scanning the IDs KillAttribution recently
 * saw damaged and then every other player, and SEEN_DEAD reports each death once until the entity
 * is seen alive again.
 */
package com.evnotix;

import com.evnotix.debug.DebugLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Client tick logic for detecting and triggering overlays for NPC/player kills and Local player death.
 */
public final class KillDeathTracker {
    /**
     * Both scans share this set, so an entity that appears in both raises at most one kill
     * overlay. An entry is removed when its entity is seen alive.
     */
    private static final Set<UUID> SEEN_DEAD = new HashSet<>();
    /**
     * Holds the dead state from the previous tick. Every death trigger also forces it to true, so
     * the localDead edge cannot fire again for a death that is already handled.
     */
    private static boolean localWasDead = false;
    private static boolean localWasSpectator = false;
    /**
     * Every death trigger sets this latch, and it blocks all later death triggers until the player
     * is seen fully alive.
     */
    private static boolean deathHandledThisLife = false;
    /**
     * A value of -1 means no reading yet, and the near-zero health tests exclude it with
     * previousHealth >= 0.
     */
    private static float previousHealth = -1f;
    private static boolean previousDeadOrDying = false;
    /**
     * Used only to decide when a state change is logged.
     */
    private static float lastLoggedHealth = -1f;
    /**
     * Keeps the last non-null game mode, so spectator entry can still be compared with the mode
     * that came before it.
     */
    private static GameType previousGameType = null;
    private static final long SPECTATOR_DEATH_DAMAGE_WINDOW_MS = 5_000L;
    // Most recent strong death signal and its reason.
    private static long lastStrongDeathSignalMs = 0L;
    private static String lastStrongDeathReason = "";
    // Respawn and teleport-like packet signals, used as fallback death evidence.
    private static long lastRespawnPacketMs = 0L;
    private static long lastTeleportLikePacketMs = 0L;
    private static double lastTeleportLikeDistance = 0.0D;

    private KillDeathTracker() {
    }

    /**
     * Only the time and the reason are kept. tick acts on the signal within 2 s and counts it as
     * death evidence for the packet fallbacks within 5 s.
     */
    public static void noteStrongDeathSignal(String reason) {
        long now = System.currentTimeMillis();
        lastStrongDeathSignalMs = now;
        lastStrongDeathReason = reason != null ? reason : "";
        DebugLog.log("KillDeathTracker.noteStrongDeathSignal", "death_signal", Map.of(
            "reason", lastStrongDeathReason
        ));
    }

    public static void noteRespawnPacket() {
        lastRespawnPacketMs = System.currentTimeMillis();
        DebugLog.log("KillDeathTracker.noteRespawnPacket", "respawn_packet", Map.of());
    }

    public static void noteTeleportLikeMove(double distance) {
        lastTeleportLikePacketMs = System.currentTimeMillis();
        lastTeleportLikeDistance = distance;
        DebugLog.log("KillDeathTracker.noteTeleportLikeMove", "teleport_like_move", Map.of(
            "distance", distance
        ));
    }

    public static void resetState() {
        SEEN_DEAD.clear();
        localWasDead = false;
        localWasSpectator = false;
        deathHandledThisLife = false;
        previousHealth = -1f;
        previousDeadOrDying = false;
        lastLoggedHealth = -1f;
        previousGameType = null;
        lastStrongDeathSignalMs = 0L;
        lastStrongDeathReason = "";
        lastRespawnPacketMs = 0L;
        lastTeleportLikePacketMs = 0L;
        lastTeleportLikeDistance = 0.0D;
    }

    public static void tick(Minecraft client) {
        if (client.level == null || client.player == null) {
            return;
        }

        LocalPlayer local = client.player;
        long nowMs = System.currentTimeMillis();

        GameType currentGameType = client.gameMode != null
            ? client.gameMode.getPlayerMode()
            : null;

        boolean spectator = local.isSpectator();
        boolean onDeathScreen = client.screen instanceof DeathScreen;
        // Health at or below zero counts as dead even before the dead-or-dying flag is set.
        boolean localDead = local.isDeadOrDying() || local.getHealth() <= 0f;
        float health = local.getHealth();

        // Logs only on a change, and the 0.01 tolerance on health keeps tiny float changes from
        // logging on every tick.
        boolean stateChanged = spectator != localWasSpectator ||
            localDead != localWasDead ||
            Math.abs(health - lastLoggedHealth) > 0.01f;
        if (stateChanged) {
            DebugLog.log("KillDeathTracker.tick", "death_state_change", Map.of(
                "health", health,
                "isDeadOrDying", local.isDeadOrDying(),
                "spectator", spectator,
                "localDead", localDead,
                "localWasDead", localWasDead,
                "willTriggerDeath", localDead && !localWasDead
            ));
            lastLoggedHealth = health;
        }

        // Logging only, with no trigger here.
        if (spectator && !localWasSpectator && !localWasDead) {
            DebugLog.log("KillDeathTracker.tick", "spectator_without_dead_flag", Map.of(
                "health", health,
                "isDeadOrDying", local.isDeadOrDying(),
                "localDead", localDead,
                "previousGameType", previousGameType != null ? previousGameType.getName() : "null"
            ));
            EvnoTixMod.LOGGER.info("[EvnoTix][debug] spectator entry health={} prevGameType={} recentDmg={}", health, previousGameType, EvnoTixMod.wasRecentlyDamaged(SPECTATOR_DEATH_DAMAGE_WINDOW_MS));
        }

        // This also sets localWasDead, so the localDead edge below does not fire a second overlay
        // on the same tick.
        if (onDeathScreen && !deathHandledThisLife) {
            localWasDead = true;
            deathHandledThisLife = true;
            DebugLog.log("KillDeathTracker.tick", "trigger_death_overlay", Map.of(
                "reason", "death_screen_edge"
            ));
            EvnoTixMod.triggerDeathOverlay();
        }

        if (localDead && !localWasDead) {
            localWasDead = true;
            deathHandledThisLife = true;
            DebugLog.log("KillDeathTracker.tick", "trigger_death_overlay", Map.of(
                "reason", "localDead_edge",
                "spectator", spectator
            ));
            EvnoTixMod.triggerDeathOverlay();
        }

        // Example: a signal noted 1.5 s ago triggers here, while one noted 2.5 s ago does not,
        // though it still counts as evidence for the packet fallbacks until 5 s. Clearing the
        // signal after use stops it from firing again.
        if (!deathHandledThisLife && lastStrongDeathSignalMs > 0L && (nowMs - lastStrongDeathSignalMs) < 2_000L) {
            localWasDead = true;
            deathHandledThisLife = true;
            DebugLog.log("KillDeathTracker.tick", "trigger_death_overlay", Map.of(
                "reason", lastStrongDeathReason.isBlank() ? "strong_signal" : lastStrongDeathReason
            ));
            lastStrongDeathSignalMs = 0L;
            lastStrongDeathReason = "";
            EvnoTixMod.triggerDeathOverlay();
        }

        if (spectator && !localWasSpectator && !deathHandledThisLife) {
            // Entry into spectator from survival or adventure counts as evidence by itself, while
            // entry from any other mode needs one of the other signs.
            boolean fromPlayableMode = previousGameType == GameType.SURVIVAL || previousGameType == GameType.ADVENTURE;
            boolean likelyDeath = localDead ||
                fromPlayableMode ||
                (previousHealth >= 0f && previousHealth <= 0.01f) ||
                previousDeadOrDying ||
                local.hurtTime > 0 ||
                EvnoTixMod.wasRecentlyDamaged(SPECTATOR_DEATH_DAMAGE_WINDOW_MS);

            if (likelyDeath) {
                // Entering spectator counts as a death when there is evidence of one
                // (localDead may already be false on the transition tick).
                localWasDead = true;
                deathHandledThisLife = true;
                DebugLog.log("KillDeathTracker.tick", "trigger_death_overlay", Map.of(
                    "reason", "spectator_transition",
                    "health", health,
                    "previousHealth", previousHealth,
                    "previousGameType", previousGameType != null ? previousGameType.getName() : "null",
                    "fromPlayableMode", fromPlayableMode,
                    "recentDamage", EvnoTixMod.wasRecentlyDamaged(SPECTATOR_DEATH_DAMAGE_WINDOW_MS)
                ));
                EvnoTixMod.LOGGER.info("[EvnoTix][debug] death via spectator_transition prevMode={} health={}", previousGameType, health);
                EvnoTixMod.triggerDeathOverlay();
            }
        }

        // Fallback: a respawn or long teleport packet shortly after death evidence counts as a death.
        if (!deathHandledThisLife) {
            // The strong-signal term uses the 5 s window, wider than the 2 s trigger above, so a
            // signal that is too old to trigger can still back up a packet.
            boolean hasDeathEvidence = EvnoTixMod.wasRecentlyDamaged(SPECTATOR_DEATH_DAMAGE_WINDOW_MS) ||
                previousDeadOrDying ||
                (previousHealth >= 0f && previousHealth <= 0.01f) ||
                (lastStrongDeathSignalMs > 0L && (nowMs - lastStrongDeathSignalMs) < SPECTATOR_DEATH_DAMAGE_WINDOW_MS);

            // Example: a respawn packet noted 500 ms ago together with recent damage triggers the
            // overlay, while the same packet at 800 ms does not.
            if (lastRespawnPacketMs > 0L && (nowMs - lastRespawnPacketMs) < 750L && hasDeathEvidence) {
                localWasDead = true;
                deathHandledThisLife = true;
                DebugLog.log("KillDeathTracker.tick", "trigger_death_overlay", Map.of(
                    "reason", "respawn_packet_fallback"
                ));
                lastRespawnPacketMs = 0L;
                EvnoTixMod.triggerDeathOverlay();
            }

            // deathHandledThisLife is checked again, so if the respawn fallback fired on this same
            // tick, no second overlay follows.
            if (!deathHandledThisLife &&
                lastTeleportLikePacketMs > 0L &&
                (nowMs - lastTeleportLikePacketMs) < 300L &&
                lastTeleportLikeDistance > 64.0D &&
                hasDeathEvidence) {
                localWasDead = true;
                deathHandledThisLife = true;
                DebugLog.log("KillDeathTracker.tick", "trigger_death_overlay", Map.of(
                    "reason", "teleport_packet_fallback",
                    "distance", lastTeleportLikeDistance
                ));
                lastTeleportLikePacketMs = 0L;
                lastTeleportLikeDistance = 0.0D;
                EvnoTixMod.triggerDeathOverlay();
            }
        }

        // Only a fully alive state ends a life. Signals left over from the death that was just
        // handled are cleared, so they cannot count as a new death.
        if (!onDeathScreen && !spectator && !localDead) {
            if (deathHandledThisLife) {
                // Signals of the death just handled don't count again in the new life.
                lastStrongDeathSignalMs = 0L;
                lastRespawnPacketMs = 0L;
            }
            localWasDead = false;
            deathHandledThisLife = false;
        }

        // These are stored after all checks, so the next tick's spectator and fallback tests see
        // this tick's values as the previous ones.
        previousHealth = health;
        previousDeadOrDying = local.isDeadOrDying();
        localWasSpectator = spectator;
        if (currentGameType != null) {
            previousGameType = currentGameType;
        }

        // Scan recently damaged entities for deaths credited to the local player.
        for (int entityId : KillAttribution.snapshotRecentDamagedEntityIds()) {
            // An ID with no loaded entity fails the instanceof test below and is skipped.
            Entity e = client.level.getEntity(entityId);
            if (!(e instanceof LivingEntity living) || living == local) {
                continue;
            }
            UUID id = living.getUUID();
            boolean dead = living.isDeadOrDying() || living.getHealth() <= 0f;
            if (dead) {
                if (!SEEN_DEAD.contains(id)) {
                    SEEN_DEAD.add(id);
                    if (KillAttribution.wasKilledByLocalPlayer(living, living.getLastDamageSource(), local)) {
                        DebugLog.log("KillDeathTracker.tick", "backup_kill_trigger", Map.of(
                            "victim", living.getName().getString(),
                            "source", "recent_damaged_scan"
                        ));
                        EvnoTixMod.triggerKillOverlay(living);
                    }
                }
            } else {
                // Seeing the entity alive again re-arms it, so a later death under the same UUID
                // can credit another kill.
                SEEN_DEAD.remove(id);
            }
        }

        // Scan other players for deaths credited to the local player.
        for (Player player : client.level.players()) {
            if (player == local) {
                continue;
            }
            UUID id = player.getUUID();
            boolean dead = player.isDeadOrDying() || player.getHealth() <= 0f;
            if (dead) {
                if (!SEEN_DEAD.contains(id)) {
                    SEEN_DEAD.add(id);
                    if (KillAttribution.wasKilledByLocalPlayer(player, player.getLastDamageSource(), local)) {
                        EvnoTixMod.triggerKillOverlay(player);
                    }
                }
            } else {
                SEEN_DEAD.remove(id);
            }
        }
    }
}
