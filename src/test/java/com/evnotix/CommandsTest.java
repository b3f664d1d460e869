/*
 * Exercises the /evnotix client commands through the host. The feedback lines they print, prefixed
 * as FEEDBACK, are compared with the settings, the written file and the kill counters. The first
 * test walks through toggle, preview, stop, stats and the two resets in one session. The second
 * applies each named preset and checks both the live textScale and the one saved to evnotix.json.
 */
package com.evnotix;

import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.client.RecentKills;
import com.evnotix.config.EvnoTixSettings;
import com.google.gson.JsonParser;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    private static final String FEEDBACK = "[feedback] §7[Kill Overlay] §f";

    @TempDir
    Path dir;

    @Test
    void previewStopToggleStatsAndResets() throws Exception {
        // Random death messages are off, so the death preview shows the fixed "YOU DIED".
        Host host = Play.start(dir, "{\"deathUseRandomMessages\": false}");

        assertTrue(play(host, "/evnotix toggle").contains(FEEDBACK + "disabled"));
        assertTrue(Files.readString(dir.resolve("config/evnotix.json")).contains("\"enabled\": false"));
        // Preview still draws the overlay while the mod is toggled off.
        play(host, "/evnotix preview");
        Play.text(host, "DOMINATED");
        assertTrue(play(host, "/evnotix stop").contains(FEEDBACK + "Overlay cleared."));
        assertTrue(host.render().drawn.stream().noneMatch(d -> d.text().equals("DOMINATED")));
        play(host, "/evnotix preview death");
        Play.text(host, "YOU DIED");
        assertTrue(play(host, "/evnotix toggle").contains(FEEDBACK + "enabled"));

        play(host, "spawn player A", "attack A 20", "tick");
        // resetstreak clears only the current streak and keeps kills and best. reset clears all
        // three counters, and the check below shows it also empties the recent kills feed.
        List<String> printed = play(host, "/evnotix stats", "/evnotix resetstreak", "/evnotix stats", "/evnotix reset", "/evnotix stats");
        assertEquals(List.of(FEEDBACK + "Kills 1 | Streak 1 | Best 1", FEEDBACK + "Streak reset.", FEEDBACK + "Kills 1 | Streak 0 | Best 1",
            FEEDBACK + "Session reset.", FEEDBACK + "Kills 0 | Streak 0 | Best 0"), printed.stream().filter(l -> l.startsWith("[feedback]")).toList());
        assertTrue(RecentKills.snapshot().isEmpty());
    }

    @Test
    void eachPresetIsAppliedAndSavedAndAnUnknownOneIsRefused() throws Exception {
        Host host = Play.start(dir, null);
        Map<String, Float> textScales = Map.of("ranked", 3.4f, "montage", 3.8f, "streamer", 3.2f, "minimal", 2.4f, "ultimate", 4.1f);
        // Map.of gives no fixed iteration order, so each preset is checked right after it is
        // applied rather than at the end.
        for (var preset : textScales.entrySet()) {
            assertTrue(play(host, "/evnotix preset " + preset.getKey()).contains(FEEDBACK + "Preset applied: " + preset.getKey()));
            assertEquals(preset.getValue(), EvnoTixSettings.get().textScale);
            var saved = JsonParser.parseString(Files.readString(dir.resolve("config/evnotix.json"))).getAsJsonObject();
            assertEquals(preset.getValue(), saved.get("textScale").getAsFloat());
        }
        float before = EvnoTixSettings.get().textScale;
        // An unknown name prints the list of presets and leaves textScale as it was.
        assertTrue(play(host, "/evnotix preset loud").contains(FEEDBACK + "Unknown preset. Use: ranked, montage, streamer, minimal, ultimate"));
        assertEquals(before, EvnoTixSettings.get().textScale);
    }
}
