/*
 * Drives the Cloth Config settings screen, which the K key opens, by clicking and typing into its
 * entries and saving. It then checks the live settings and the written evnotix.json. It also
 * checks that the bare /evnotix command opens the same screen.
 */
package com.evnotix;

import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.EvnoTixSettings;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClothScreenTest {
    @TempDir
    Path dir;

    @Test
    void changedEntriesAreAppliedAndWrittenAndAPresetWinsOverItsPicker() throws Exception {
        Host host = Play.start(dir, null);
        assertTrue(play(host, "key K", "tick").contains("[screen] ClothConfigScreen \"Kill Overlay Settings\""));

        // Clicking Anchor moves one step in the anchor grid order, from MID_CENTER to MID_RIGHT.
        // The value 9999 lies outside the Offset X entry's range, and the text colour gets both an
        // Orange preset and a picker value.
        play(host, "click Player kills only", "click Kill Overlay", "type Kill message = WRECKED", "click Anchor",
            "type Offset X = 9999", "type Text color = #123456", "type Subtitle color = #123456", "save");

        EvnoTixSettings cfg = EvnoTixSettings.get();
        assertNull(host.mc.screen);
        assertFalse(cfg.onlyPlayerKills);
        assertEquals("WRECKED", cfg.killMessage);
        assertEquals(AnchorPosition.MID_RIGHT, cfg.getAnchor());
        assertEquals(0, cfg.offsetX, "out of the entry's bounds: not taken");
        assertEquals(0xFFAA00, cfg.textColorRgb, "the Orange preset wins over the picker");
        assertEquals(0x123456, cfg.subtitleColorRgb, "Custom: the picker's colour");
        assertTrue(Files.readString(dir.resolve("config/evnotix.json")).contains("\"killMessage\": \"WRECKED\""));

        // The command with no arguments opens the same screen as the key.
        assertTrue(play(host, "/evnotix").contains("[screen] ClothConfigScreen \"Kill Overlay Settings\""));
    }
}
