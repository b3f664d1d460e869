/*
 * Decides whether the local player should get credit for a living entity's death, and keeps a
 * short time-based record of the entities the local player recently hurt.
 * onLocalPlayerDamagedEntity records a victim when the damage source resolves to the local player.
 * It also records one when an end crystal dealt the damage within 3 s of recordCrystalAttack. Each
 * recorded hit is stored by UUID for wasKilledByLocalPlayer and by numeric entity ID for
 * snapshotRecentDamagedEntityIds, and both maps drop entries older than 20 s whenever a new hit is
 * recorded. wasKilledByLocalPlayer tries the death source, the last damage source, the last
 * attacker and the kill credit, and only then falls back to that remembered hit.
 */
package com.evnotix;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;

public final class KillAttribution {
    private static final long DAMAGE_MEMORY_MS = 20_000L; // recent damage hits are remembered for 20 s
    /**
     * Maps a victim's UUID to the wall-clock time of its last recorded hit and is read by
     * wasKilledByLocalPlayer.
     */
    private static final Map<UUID, Long> RECENT_DAMAGE = new ConcurrentHashMap<>();
    // Entity IDs of recently damaged entities, used by the client tick scan.
    private static final Map<Integer, Long> RECENT_DAMAGE_ENTITY_IDS = new ConcurrentHashMap<>();
    /**
     * Starts at zero, so the 3 s crystal window in onLocalPlayerDamagedEntity stays closed until
     * recordCrystalAttack is first called, because the current time minus zero is far above 3000.
     */
    private static long lastCrystalBreakMs = 0L;

    private KillAttribution() {
    }

    public static void recordCrystalAttack() {
        lastCrystalBreakMs = System.currentTimeMillis();
    }

    public static void recordDamage(LivingEntity victim) {
        if (victim == null) return;
        long now = System.currentTimeMillis();
        RECENT_DAMAGE.put(victim.getUUID(), now);
        RECENT_DAMAGE_ENTITY_IDS.put(victim.getId(), now);
        // Pruning happens only here, so stale entries stay until the next recorded hit. For this
        // reason wasKilledByLocalPlayer checks the age of a hit itself.
        prune();
    }

    public static int[] snapshotRecentDamagedEntityIds() {
        // The size is read before iterating a concurrent map, so the key set can change in the
        // meantime. The bound check stops extra keys and the trim drops unused slots. Example:
        // size 3 is read, one entry is pruned during the loop, i ends at 2, and a 2-element copy
        // is returned.
        int[] out = new int[RECENT_DAMAGE_ENTITY_IDS.size()];
        int i = 0;
        for (Integer id : RECENT_DAMAGE_ENTITY_IDS.keySet()) {
            if (id == null) continue;
            if (i >= out.length) break;
            out[i++] = id;
        }
        if (i == out.length) return out;
        int[] trimmed = new int[i];
        System.arraycopy(out, 0, trimmed, 0, i);
        return trimmed;
    }

    /**
     * The checks run from the most direct evidence to the weakest, and the first match returns
     * true. Example: a victim the local player hit 15 s ago, with no source naming the player,
     * still returns true from the last check, while one hit 21 s ago returns false.
     */
    public static boolean wasKilledByLocalPlayer(LivingEntity victim, DamageSource deathSource, LocalPlayer local) {
        if (local == null || victim == null) {
            return false;
        }
        if (sourceCreditsLocalPlayer(deathSource, local)) {
            return true;
        }
        if (sourceCreditsLocalPlayer(victim.getLastDamageSource(), local)) {
            return true;
        }
        if (entityCreditsLocal(victim.getLastHurtByMob(), local, 0)) {
            return true;
        }
        LivingEntity killCredit = victim.getKillCredit();
        if (entityCreditsLocal(killCredit, local, 0)) {
            return true;
        }
        Long hitAt = RECENT_DAMAGE.get(victim.getUUID());
        return hitAt != null && (System.currentTimeMillis() - hitAt) <= DAMAGE_MEMORY_MS;
    }

    /**
     * Records a recent damage hit attributed to the local player.
     */
    public static void onLocalPlayerDamagedEntity(DamageSource source, LivingEntity victim, LocalPlayer local) {
        // Hits on the local player itself are never recorded.
        if (local == null || victim == null || victim == local) {
            return;
        }
        if (sourceCreditsLocalPlayer(source, local)) {
            recordDamage(victim);
            return;
        }
        // End crystal may not expose local player as damage source; use short crystal-attack memory.
        if (System.currentTimeMillis() - lastCrystalBreakMs < 3_000L) {
            Entity direct = source.getDirectEntity();
            if (direct instanceof EndCrystal || source.getEntity() instanceof EndCrystal) {
                recordDamage(victim);
            }
        }
    }

    /**
     * Both the attributed entity and the direct entity are checked, so either one can credit the
     * player, for example the shooter or the arrow whose owner chain leads to the player.
     */
    public static boolean sourceCreditsLocalPlayer(DamageSource source, LocalPlayer local) {
        if (source == null || local == null) {
            return false;
        }
        if (entityCreditsLocal(source.getEntity(), local, 0)) {
            return true;
        }
        return entityCreditsLocal(source.getDirectEntity(), local, 0);
    }

    /**
     * Recursive credit resolver: player, projectile owner, TNT owner, controlling passenger, last attacker.
     */
    private static boolean entityCreditsLocal(Entity entity, LocalPlayer local, int depth) {
        // The depth cap ends owner or passenger chains that loop back on themselves. Calls at
        // depth 0 through 6 are examined and a call at depth 7 returns false.
        if (entity == null || local == null || depth > 6) {
            return false;
        }
        if (entity == local) {
            return true;
        }
        if (entity instanceof Projectile projectile) {
            return entityCreditsLocal(projectile.getOwner(), local, depth + 1);
        }
        if (entity instanceof PrimedTnt tnt) {
            return entityCreditsLocal(tnt.getOwner(), local, depth + 1);
        }
        // A ridden entity credits whoever controls it, so a hit from a mount resolves through its
        // rider.
        LivingEntity controller = entity.getControllingPassenger() instanceof LivingEntity controlling
            ? controlling
            : null;
        if (controller != null && entityCreditsLocal(controller, local, depth + 1)) {
            return true;
        }
        // Only a direct match on the last attacker counts here, and that attacker is not followed
        // any further.
        if (entity instanceof LivingEntity living) {
            LivingEntity mob = living.getLastHurtByMob();
            if (mob == local) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry exactly 20 s old is kept and only strictly older entries are removed, which matches
     * the <= test in wasKilledByLocalPlayer.
     */
    private static void prune() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> it = RECENT_DAMAGE.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue() > DAMAGE_MEMORY_MS) {
                it.remove();
            }
        }
        Iterator<Map.Entry<Integer, Long>> it2 = RECENT_DAMAGE_ENTITY_IDS.entrySet().iterator();
        while (it2.hasNext()) {
            if (now - it2.next().getValue() > DAMAGE_MEMORY_MS) {
                it2.remove();
            }
        }
    }
}
