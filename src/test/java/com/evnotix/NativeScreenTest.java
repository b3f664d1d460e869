/*
 * Drives the mod's own settings screen, opened with K or through openSettingsScreen, by clicking,
 * typing and scrolling. It then checks the live settings and evnotix.json. The first test covers
 * several tabs and checks that Save && Back returns to the screen given as parent. The second
 * shows that number fields drop characters that are not digits and keep one decimal point,
 * whatever the default locale.
 */
package com.evnotix;

import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.AnimationStyle;
import com.evnotix.config.EvnoTixSettings;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs without Cloth Config on the classpath (see the mod's POM), so the mod falls back to its own screen. */
class NativeScreenTest {
    @TempDir
    Path dir;

    @Test
    void settingsAcrossTheTabsAreSavedAndTheParentScreenReturns() throws Exception {
        Host host = Play.start(dir, null);
        // The screen opened by the key is saved and closed before a second one is opened over a
        // parent.
        assertTrue(play(host, "key K", "tick", "save").contains("[screen] EvnoTixSettingsScreen \"Kill Overlay Settings\""));
        Screen parent = new Screen(Component.literal("Parent")) { };
        EvnoTixMod.openSettingsScreen(parent);
        // Full alpha shows the label is drawn without fading.
        assertEquals(0xFFBBCCCC, Play.text(host, "Kill cooldown (ms)").color(), "a field label is drawn, opaque");

        // Typing "2x50" leaves only the digits, so the cooldown becomes 250.
        play(host, "click Enabled", "type Kill cooldown (ms) = 2x50", "click Kill", "type Kill message = SMOKED");
        reveal(host, "TR");
        play(host, "click TR");
        reveal(host, "+10");
        play(host, "click +10");
        reveal(host, "Animation");
        play(host, "click Animation");
        reveal(host, "Text color (#RRGGBB)");
        // Clicks the child right after the Text color field, which the test expects to be the Red
        // swatch.
        play(host, "click #" + (host.mc.screen.children().indexOf(host.widget("Text color (#RRGGBB)")) + 1));
        play(host, "click Save && Back");

        EvnoTixSettings cfg = EvnoTixSettings.get();
        assertSame(parent, host.mc.screen);
        assertFalse(cfg.enabled);
        assertEquals(250, cfg.killCooldownMs);
        assertEquals("SMOKED", cfg.killMessage);
        assertEquals(AnchorPosition.TOP_RIGHT, cfg.getAnchor());
        assertEquals(10, cfg.offsetX);
        assertEquals(AnimationStyle.FADE, cfg.getAnimationStyle());
        assertEquals(0xFF5555, cfg.textColorRgb, "the Red swatch");
        assertTrue(Files.readString(dir.resolve("config/evnotix.json")).contains("\"killMessage\": \"SMOKED\""));
    }

    @Test
    void numberFieldsKeepANumberAsTypedInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so this checks that the fields still
        // read a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            Host host = Play.start(dir, null);
            play(host, "key K", "tick", "type Kill cooldown (ms) = 2-50", "click Kill");
            reveal(host, "Display seconds");
            // Appending 5 to the shown display time gives 3.05, so the field showed "3.0". "2.5.1"
            // keeps its first dot and becomes 2.51.
            play(host, "type Display seconds = " + ((EditBox) host.widget("Display seconds")).getValue() + "5",
                "type Text scale = 2.5.1");
            reveal(host, "Offset X");
            // "1-2" loses the minus and is read as 12.
            play(host, "type Offset X = 1-2", "save");
        } finally {
            Locale.setDefault(locale);
        }
        EvnoTixSettings cfg = EvnoTixSettings.get();
        assertEquals(250, cfg.killCooldownMs);
        assertEquals(3.05f, cfg.displaySeconds);
        assertEquals(2.51f, cfg.textScale);
        assertEquals(12, cfg.offsetX);
    }

    /** Scrolls the screen until the widget is near the top of its view. */
    private static void reveal(Host host, String label) throws InterruptedException {
        AbstractWidget widget = host.widget(label);
        // Each scroll step moves 20 pixels, so a widget at y 300 is brought up to 100 by a scroll
        // of -10.
        play(host, "scroll " + (100 - widget.getY()) / 20.0);
    }
}
