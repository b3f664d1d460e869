/*
 * Checks the kill path end to end: killing an attacked player plays a sound, prints a chat line,
 * draws the overlay and counter, and adds the victim to the recent kills feed. The second test
 * shows how the settings decide which deaths count, how the kill cooldown drops a close second
 * kill, and how the random message pool replaces the kill message.
 */
package com.evnotix;

import static com.evnotix.Play.count;
import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.client.KillStats;
import com.evnotix.client.RecentKills;
import com.evnotix.config.EvnoTixSettings;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KillOverlayTest {
    @TempDir
    Path dir;

    @Test
    void killOfAnAttackedPlayerShowsTheOverlayAndIsCountedOnce() throws Exception {
        // Sound variations and random pitch are off, so the pickup sound has a fixed volume and
        // pitch. uppercaseText turns the filled "rekt Steve #1" into "REKT STEVE #1".
        Host host = Play.start(dir, """
            {"firstBloodEnabled": false, "chatAnnouncement": true, "uppercaseText": true, "killMessage": "rekt {player} #{kills}",
             "showSessionCounter": true, "useSoundVariations": false, "randomizePitch": false}""");

        List<String> printed = play(host, "spawn player Steve", "attack Steve 20", "tick");

        assertTrue(printed.contains("[sound] minecraft:entity.experience_orb.pickup volume 0.85 pitch 1.15"), printed.toString());
        assertTrue(printed.contains("[system] §7[Kill] §fREKT STEVE #1 §8(Steve)"), printed.toString());
        // The default kill colour is drawn with full alpha.
        assertEquals(0xFFFFAA00, Play.text(host, "REKT STEVE #1").color());
        Play.text(host, "Kills: 1  |  x1");
        assertEquals(List.of("Steve"), RecentKills.snapshot());

        // The same victim again within a second is suppressed (as when the mixin and the tick both report it).
        EvnoTixMod.triggerKillOverlay((LivingEntity) host.find("Steve"));
        assertEquals(1, KillStats.sessionKills());
    }

    @Test
    void mobsCooldownAndRandomPoolFollowTheSettings() throws Exception {
        // Streak messages and the combo are off, so each kill shows only its plain or random
        // message.
        Host host = Play.start(dir, "{\"firstBloodEnabled\": false, \"streakEnabled\": false, \"pvpComboCounterEnabled\": false}");
        int before = KillStats.sessionKills();

        // "Player kills only": a mob's death is ignored.
        play(host, "spawn mob Zombie", "attack Zombie 20", "tick");
        assertEquals(before, KillStats.sessionKills());

        // Two kills within the kill cooldown: only the first counts.
        play(host, "tick 10", "spawn player A", "spawn player B", "attack A 20", "attack B 20", "tick");
        // The ten ticks let the earlier cooldown pass. A and B die in the same tick, so B falls
        // within A's cooldown and is not counted.
        assertEquals(before + 1, KillStats.sessionKills());

        EvnoTixSettings.get().useRandomKillMessages = true;
        EvnoTixSettings.get().randomKillMessages = "ERASED, CLIPPED";
        List<String> printed = play(host, "tick 10", "spawn player C", "attack C 20", "tick");
        assertEquals(before + 2, KillStats.sessionKills());
        assertEquals(1, count(printed, "[sound]"));
        // With the random pool on, exactly one of its two entries is drawn and one sound plays for
        // the kill.
        assertTrue(Play.drawn(host, "ERASED").size() + Play.drawn(host, "CLIPPED").size() == 1);
    }
}
