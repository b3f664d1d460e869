/*
 * Checks how the settings file is read at start. Values out of range are pulled into range,
 * unknown enum names fall back, an empty streak list is replaced by the defaults, and a file that
 * does not parse gives the defaults.
 */
package com.evnotix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.AnimationStyle;
import com.evnotix.config.EvnoTixSettings;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsFileTest {
    @TempDir
    Path dir;

    @Test
    void anExistingFileIsReadAndSanitized() throws Exception {
        // Each value is chosen outside its range: textScale 99 becomes 6, minimumTextScale 0.2
        // becomes 1, killCooldownMs 5 becomes 100, displaySeconds 0 becomes 0.5 and recentFeedMax
        // 50 becomes 8.
        Play.start(dir, """
            {"killMessage": "HELLO", "textScale": 99, "minimumTextScale": 0.2, "killCooldownMs": 5, "displaySeconds": 0,
             "fadeSeconds": 9, "recentFeedMax": 50, "anchor": "NOWHERE", "deathAnchor": "ALSO_NOWHERE",
             "animationStyle": "SPIN", "popInAnimation": false, "streakMessages": []}""");

        EvnoTixSettings cfg = EvnoTixSettings.get();
        assertEquals("HELLO", cfg.killMessage);
        assertEquals(6.0f, cfg.textScale);
        assertEquals(1.0f, cfg.minimumTextScale);
        assertEquals(100, cfg.killCooldownMs);
        assertEquals(0.5f, cfg.displaySeconds);
        assertEquals(0.5f, cfg.fadeSeconds, "never longer than the display");
        assertEquals(8, cfg.recentFeedMax);
        assertEquals(AnchorPosition.MID_CENTER, cfg.getAnchor());
        assertEquals(AnchorPosition.MID_CENTER, cfg.getDeathAnchor(), "an unknown death anchor follows the kill anchor");
        assertEquals(AnimationStyle.FADE, cfg.getAnimationStyle(), "unknown style, and pop-in off");
        assertArrayEquals(EvnoTixSettings.defaults().streakMessages, cfg.streakMessages);
    }

    @Test
    void aBrokenFileGivesTheDefaults() throws Exception {
        // The JSON stops right after a key, so it fails to parse and even the valid killMessage is
        // not kept.
        Play.start(dir, "{\"killMessage\": \"HELLO\", \"textScale\": ");

        EvnoTixSettings cfg = EvnoTixSettings.get();
        assertEquals(EvnoTixSettings.defaults().killMessage, cfg.killMessage);
        assertEquals(EvnoTixSettings.defaults().textScale, cfg.textScale);
    }
}
