/*
 * Checks the PvP combo HUD: consecutive hits on one player raise the count, reaching the
 * screenshot threshold takes one screenshot, and a kill appends the combo to the kill message. The
 * config turns off first blood and streak messages and sets a 500 ms window and an 800 ms hide
 * delay. It also asks for a screenshot once the combo reaches 2. The second test shows which hits
 * reset the count and how the HUD fades.
 */
package com.evnotix;

import static com.evnotix.Play.count;
import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComboTest {
    private static final String CONFIG = """
        {"firstBloodEnabled": false, "streakEnabled": false, "pvpComboWindowMs": 500, "pvpComboHideDelayMs": 800,
         "pvpAutoScreenshotOnStreak": true, "pvpAutoScreenshotStreakThreshold": 2}""";

    @TempDir
    Path dir;

    @Test
    void hitsCountUpOnTheHudTakeOneScreenshotAndJoinTheKillMessage() throws Exception {
        Host host = Play.start(dir, CONFIG);

        // Steve starts with 30 health, so three 5-point hits leave him alive and the HUD reads x3.
        List<String> printed = play(host, "spawn player Steve 30", "attack Steve 5", "tick", "attack Steve 5", "tick", "attack Steve 5");
        Drawn combo = Play.text(host, "COMBO x3");
        assertEquals(13f, combo.x());
        assertEquals(13f, combo.y());
        assertEquals(0xFFFFFFFF, combo.color());
        // The threshold of 2 is met at x2 and again at x3, yet only one screenshot message is
        // printed and one file written.
        assertEquals(1, count(printed, "[system] Saved screenshot as "));
        assertEquals(1, new File(dir.toFile(), "screenshots").list().length);

        play(host, "attack Steve 20", "tick");
        // The killing blow is the fourth hit, so the kill message carries COMBO x4 after two
        // spaces.
        Play.text(host, "DOMINATED  [COMBO x4]");
    }

    @Test
    void anotherPlayersHitResetsAndTheHudFadesThenEnds() throws Exception {
        Host host = Play.start(dir, CONFIG);
        play(host, "spawn player Alex", "spawn mob Zombie", "spawn player Steve 100");

        // Damage to a mob leaves the combo at x2, while a hit on another player (Alex) resets it
        // to x0.
        play(host, "attack Steve 1", "attack Steve 1", "hurt 1 Zombie", "tick");
        Play.text(host, "COMBO x2");
        play(host, "tick 30", "attack Steve 1", "attack Steve 1", "hurt 1 Alex", "tick");
        Play.text(host, "COMBO x0");

        play(host, "attack Steve 1", "tick 12");
        // Twelve ticks after the last hit the HUD is partway through its fade, so its alpha lies
        // strictly between 0 and 255.
        int alpha = Play.text(host, "COMBO x1").color() >>> 24;
        assertTrue(alpha > 0 && alpha < 255, "fading alpha " + alpha);
        play(host, "tick 18");
        // Once the fade is over the count is back at x0 and drawn fully opaque white.
        assertEquals(0xFFFFFFFF, Play.text(host, "COMBO x0").color());
    }
}
