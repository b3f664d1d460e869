/*
 * Checks where and how the overlay renderer draws. The first test goes through the HUD after a
 * real kill and a real death and compares whole Drawn records at each anchor. The second calls
 * OverlayRenderer.draw directly on a 640 by 360 screen, with the default settings, to test
 * auto-scaling and fading.
 */
package com.evnotix;

import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.client.OverlayRenderer;
import com.evnotix.config.EvnoTixSettings;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverlayRendererTest {
    @TempDir
    Path dir;

    @Test
    void killAndDeathOverlaysAreDrawnAtTheirAnchorsByTheHudElement() throws Exception {
        Host host = Play.start(dir, """
            {"firstBloodEnabled": false, "pvpComboCounterEnabled": false, "boldText": false, "showRecentKillsFeed": true,
             "anchor": "TOP_LEFT", "offsetX": 10, "offsetY": 20, "textScale": 2, "minimumTextScale": 1,
             "showSubtitle": true, "subtitleMessage": "nice", "subtitleColorRgb": 1193046,
             "deathAnchor": "BOT_RIGHT", "deathOffsetX": 0, "deathOffsetY": 0, "deathTextScale": 2, "deathMinimumTextScale": 1,
             "deathUseRandomMessages": false, "showDeathSubtitle": false}""");

        play(host, "spawn player Steve", "attack Steve 20", "tick 7");
        List<Drawn> frame = host.render().drawn;
        // With TOP_LEFT, offsets 10 and 20 and scale 2, the message is expected at 18, 28. The
        // subtitle is drawn at scale 1 in the configured colour with full alpha, and the kill feed
        // sits near the right edge.
        assertTrue(frame.contains(new Drawn("text", "DOMINATED", 18, 28, 18, 28, 2, 0xFFFFAA00, true)), frame.toString());
        assertTrue(frame.contains(new Drawn("text", "nice", 60, 50, 60, 50, 1, 0xFF123456, true)), frame.toString());
        assertTrue(frame.contains(new Drawn("text", "» Steve", 590, 20, 590, 20, 1, 0xFFFFFFFF, true)), frame.toString());

        play(host, "spawn player Alex", "hurt 20 Alex", "tick 7", "respawn");
        frame = host.render().drawn;
        // The death overlay uses its own BOT_RIGHT anchor and zero offsets, and its text is drawn
        // in red.
        assertTrue(frame.contains(new Drawn("text", "YOU DIED", 536, 334, 536, 334, 2, 0xFFFF5555, true)), frame.toString());
        assertTrue(frame.stream().noneMatch(d -> d.text().startsWith("»")), "no kill feed on the death overlay");
    }

    @Test
    void autoScaleStopsAtTheMinimumAndTheMessageFadesOut() {
        EvnoTixSettings cfg = EvnoTixSettings.defaults();
        cfg.anchor = "MID_CENTER";
        String wide = "W".repeat(30);
        // Thirty W's measure 210 units at scale 1, so auto-scale picks 624/210 to fill a 624-wide
        // span, centred with 8 on each side of the 640 screen.
        assertEquals(624f / 210, message(draw(cfg, wide, 40, 16)).scale(), 0.001f);
        assertEquals((640 - 624) / 2f, message(draw(cfg, wide, 40, 16)).x(), 0.5f);
        // Sixty W's would need about 1.49, which is below the minimum, so the scale stops at 1.6.
        assertEquals(1.6f, message(draw(cfg, "W".repeat(60), 40, 16)).scale());
        cfg.autoScaleByMessageLength = false;
        // Without auto-scale, the configured scale of 3 is used however wide the text is.
        assertEquals(3f, message(draw(cfg, wide, 40, 16)).scale());

        // Eight ticks left of 16 fade ticks is halfway through the fade, giving alpha 0x80; with
        // no ticks left, nothing is drawn at all.
        assertEquals(0x80, message(draw(cfg, wide, 8, 16)).color() >>> 24);
        assertTrue(draw(cfg, wide, 0, 16).isEmpty());
    }

    private static List<Drawn> draw(EvnoTixSettings cfg, String message, int ticksRemaining, int fadeTicks) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        OverlayRenderer.draw(g, new Font(), 640, 360, message, "", 0xFFAA00, ticksRemaining, 60, fadeTicks, cfg, false);
        return g.drawn;
    }

    private static Drawn message(List<Drawn> drawn) {
        // Keeps the last matching draw in the frame, so any earlier draw of the same text is
        // skipped.
        return drawn.stream().filter(d -> d.text().startsWith("W")).reduce((a, b) -> b).orElseThrow();
    }
}
