/*
 * Checks how a death of the local player is detected and what it sets off: the death overlay, a
 * wither-hurt sound, a reset kill streak and any death auto-chat. Deaths are counted as printed
 * DEATH_SOUND lines, one per detected death. The tests also call KillDeathTracker's signal methods
 * directly. This shows which signals count as a death on their own and which need earlier damage
 * as evidence.
 */
package com.evnotix;

import static com.evnotix.Play.count;
import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.client.KillStats;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathOverlayTest {
    private static final String DEATH_SOUND = "[sound] minecraft:entity.wither.hurt";

    @TempDir
    Path dir;

    @Test
    void deathShowsTheOverlayOncePerLifeOverTheDeathScreen() throws Exception {
        Host host = Play.start(dir, "{\"deathUseRandomMessages\": false}");
        play(host, "spawn player A", "attack A 20", "tick");
        assertEquals(1, KillStats.currentStreak());

        // Twenty ticks after the fatal hit the death screen is open, one death sound has played at
        // 0.9 volume and pitch, and the streak from the earlier kill is gone.
        List<String> printed = play(host, "hurt 20 A", "tick 20");
        assertTrue(printed.contains("[screen] DeathScreen \"You Died!\""), printed.toString());
        assertEquals(1, count(printed, DEATH_SOUND + " volume 0.90 pitch 0.90"));
        assertEquals(0, KillStats.currentStreak());

        List<Drawn> frame = host.render().drawn;
        // The first draw in the death screen's fill colour marks where the screen is painted; the
        // overlay text must come after it in the frame so it shows on top.
        int screenFill = frame.indexOf(frame.stream().filter(d -> d.color() == 0x60500000).findFirst().orElseThrow());
        assertTrue(frame.subList(screenFill, frame.size()).stream().anyMatch(d -> d.text().equals("YOU DIED")), frame.toString());

        // A quick respawn: the death's own signals (death screen, respawn packet as the mixin notes it) don't count again.
        play(host, "respawn");
        KillDeathTracker.noteRespawnPacket();
        assertEquals(0, count(play(host, "tick 20"), DEATH_SOUND));
    }

    @Test
    void withTheOverlayOffADeathStillResetsTheStreakSoundsAndChats() throws Exception {
        Host host = Play.start(dir, "{\"deathOverlayEnabled\": false, \"deathAutoChatEnabled\": true, \"deathAutoChatMessage\": \"gg\"}");
        play(host, "spawn player A", "attack A 20", "tick", "hurt 20 A");
        // With the overlay off, the death is still detected and the sound plays once.
        assertEquals(1, deaths(host, "tick 7"));
        assertEquals(0, KillStats.currentStreak());
        assertTrue(Play.drawn(host, "YOU DIED").isEmpty());
        // The death chat line is sent only after respawning.
        assertTrue(play(host, "respawn", "tick 6").contains("[chat] gg"));
    }

    @Test
    void eachDeathSignalTriggersAndALifeWithoutEvidenceDoesNot() throws Exception {
        Host host = Play.start(dir, null);

        // Moving from creative to spectator is not a death.
        assertEquals(0, deaths(host, "gamemode creative", "tick", "gamemode spectator", "tick"), "creative to spectator");
        play(host, "gamemode survival", "tick");
        KillDeathTracker.noteRespawnPacket();
        // A respawn packet with no damage before it is not enough.
        assertEquals(0, deaths(host, "tick"), "respawn packet alone");

        host.mc.player.setHealth(0f);
        // Health reaching zero counts.
        assertEquals(1, deaths(host, "tick"), "health edge");
        play(host, "respawn", "tick 11");

        host.mc.setScreen(new DeathScreen(Component.literal("")));
        assertEquals(1, deaths(host, "tick"), "death screen");
        play(host, "respawn", "tick 11");

        // A combat kill packet counts on its own as a strong signal.
        KillDeathTracker.noteStrongDeathSignal("combat_kill_packet");
        assertEquals(1, deaths(host, "tick 11"), "combat kill packet");

        // Leaving survival for spectator counts, unlike the creative case above.
        assertEquals(1, deaths(host, "gamemode spectator", "tick"), "survival to spectator");
        // The hurt line supplies the damage that the respawn packet below needs as evidence.
        play(host, "gamemode survival", "tick 11", "hurt 2", "tick");

        KillDeathTracker.noteRespawnPacket();
        assertEquals(1, deaths(host, "tick 11"), "respawn packet after damage");
        KillDeathTracker.noteTeleportLikeMove(100.0);
        // A teleport-like move of distance 100 counts as well.
        assertEquals(1, deaths(host, "tick"), "long teleport after damage");
    }

    /**
     * Plays the lines and counts the death sounds they print, one per detected death.
     */
    private static long deaths(Host host, String... lines) throws InterruptedException {
        return count(play(host, lines), DEATH_SOUND);
    }
}
