/*
 * Plays a run of kills against the host and checks the kill overlay's titles, colours, sounds and
 * stats. Three kills spaced by "tick 3" build a streak from FIRST BLOOD to TRIPLE KILL, and a wait
 * of "tick 62" ends that streak before the fourth kill.
 */
package com.evnotix;

import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreakTest {
    @TempDir
    Path dir;

    @Test
    void firstBloodThenStreaksUntilTheTimeout() throws Exception {
        // Sound variations and the PvP combo counter are turned off, so the expected sound ids and
        // titles stay fixed. The 3-second streak timeout is the limit that "tick 62" runs past and
        // "tick 3" stays inside.
        Host host = Play.start(dir, "{\"streakTimeoutSeconds\": 3, \"killCooldownMs\": 100, \"useSoundVariations\": false, \"pvpComboCounterEnabled\": false}");

        List<String> printed = play(host, "spawn player A", "attack A 20", "tick");
        assertEquals(0xFFFF5555, Play.text(host, "FIRST BLOOD").color());
        // The printed lines serve as the failure message, so a missing sound shows what was played
        // instead.
        assertTrue(printed.stream().anyMatch(l -> l.startsWith("[sound] minecraft:ui.toast.challenge_complete")), printed.toString());

        printed = play(host, "tick 3", "spawn player B", "attack B 20", "tick");
        assertEquals(0xFFFF5555, Play.text(host, "DOUBLE KILL").color());
        Play.text(host, "x2 STREAK");
        assertTrue(printed.stream().anyMatch(l -> l.startsWith("[sound] minecraft:entity.player.levelup")), printed.toString());

        play(host, "tick 3", "spawn player C", "attack C 20", "tick");
        Play.text(host, "TRIPLE KILL");

        // After the streak timeout the next kill starts again; the best streak is kept.
        play(host, "tick 62", "spawn player D", "attack D 20", "tick");
        assertEquals(0xFFFFAA00, Play.text(host, "DOMINATED").color());
        // The stats line shows four kills in all, a streak of 1 restarted by the late kill, and a
        // best of 3 kept from TRIPLE KILL.
        assertTrue(play(host, "/evnotix stats").contains("[feedback] §7[Kill Overlay] §fKills 4 | Streak 1 | Best 3"));
    }
}
