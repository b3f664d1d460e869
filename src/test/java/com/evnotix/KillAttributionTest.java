/*
 * Checks KillAttribution's memory of entities the local player damaged indirectly. The kill scan
 * later uses that memory to credit kills where the victim names no attacker. Each test calls
 * onLocalPlayerDamagedEntity directly with a hand-built DamageSource. It then reads the remembered
 * ids through snapshotRecentDamagedEntityIds. Crystal damage is remembered only within a short
 * time after recordCrystalAttack, which the second test measures with a real sleep.
 */
package com.evnotix;

import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.client.KillStats;

import host.Host;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The damage-event mixin hands other entities' damage to KillAttribution; these are its calls as the mixin makes them. */
class KillAttributionTest {
    @TempDir
    Path dir;

    @Test
    void damageThroughTheLocalPlayersProjectileOrTntIsRememberedForTheKillScan() throws Exception {
        // Mob kills are counted here, so the zombie's death can be credited.
        Host host = Play.start(dir, "{\"onlyPlayerKills\": false, \"firstBloodEnabled\": false}");
        play(host, "spawn mob Zombie", "spawn mob Creeper", "spawn mob Skeleton", "spawn player Other");
        LocalPlayer me = host.mc.player;
        Entity other = host.find("Other");
        LivingEntity zombie = (LivingEntity) host.find("Zombie");
        LivingEntity creeper = (LivingEntity) host.find("Creeper");
        LivingEntity skeleton = (LivingEntity) host.find("Skeleton");

        // An arrow the local player owns and TNT the local player primed are both credited, the
        // TNT even with no direct attacker; an arrow owned by another player is not.
        KillAttribution.onLocalPlayerDamagedEntity(new DamageSource(me, new Projectile("Arrow", me)), zombie, me);
        KillAttribution.onLocalPlayerDamagedEntity(new DamageSource(null, new PrimedTnt(me)), creeper, me);
        KillAttribution.onLocalPlayerDamagedEntity(new DamageSource(other, new Projectile("Arrow", other)), skeleton, me);
        assertTrue(remembered(zombie));
        assertTrue(remembered(creeper));
        assertFalse(remembered(skeleton));

        // The kill scan credits a remembered hit even when the victim names no attacker.
        zombie.setHealth(0f);
        // Both mobs die, but only the zombie was remembered, so the next tick adds exactly one
        // kill.
        skeleton.setHealth(0f);
        int before = KillStats.sessionKills();
        play(host, "tick");
        assertEquals(before + 1, KillStats.sessionKills());
    }

    @Test
    void crystalDamageCountsOnlyShortlyAfterTheLocalPlayerHitACrystal() throws Exception {
        Host host = Play.start(dir, null);
        play(host, "spawn player A", "spawn player B", "spawn player C");
        LocalPlayer me = host.mc.player;
        EndCrystal crystal = new EndCrystal();

        // Without an earlier crystal hit by the local player, crystal damage is not remembered.
        KillAttribution.onLocalPlayerDamagedEntity(new DamageSource(null, crystal), (LivingEntity) host.find("A"), me);
        assertFalse(remembered((LivingEntity) host.find("A")));

        KillAttribution.recordCrystalAttack();
        KillAttribution.onLocalPlayerDamagedEntity(new DamageSource(null, crystal), (LivingEntity) host.find("B"), me);
        assertTrue(remembered((LivingEntity) host.find("B")));

        // After 3.1 s the crystal hit is too old, so the window is shorter than that.
        Thread.sleep(3_100);
        KillAttribution.onLocalPlayerDamagedEntity(new DamageSource(null, crystal), (LivingEntity) host.find("C"), me);
        assertFalse(remembered((LivingEntity) host.find("C")));
    }

    /**
     * True when the victim's entity id is among the ids currently remembered.
     */
    private static boolean remembered(LivingEntity victim) {
        return Arrays.stream(KillAttribution.snapshotRecentDamagedEntityIds()).anyMatch(id -> id == victim.getId());
    }
}
