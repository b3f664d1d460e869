/*
 * Checks what one start of the mod leaves behind when there is no settings file. It expects a file
 * written with the defaults, one key mapping, one handler on each client event it uses, and two
 * HUD elements. It also expects a working /evnotix command and an English entry for the key in the
 * bundled language file.
 */
package com.evnotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.config.EvnoTixSettings;
import com.google.gson.JsonParser;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void startWritesDefaultsAndRegistersEveryHook() throws Exception {
        Host host = Play.start(dir, null);

        Path config = dir.resolve("config/evnotix.json");
        var written = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertEquals(EvnoTixSettings.defaults().killMessage, written.get("killMessage").getAsString());
        // The anchor is saved under its enum name.
        assertEquals("MID_CENTER", written.get("anchor").getAsString());

        // The settings key is the only key mapping registered.
        assertEquals(List.of("key.evnotix.settings"), KeyMapping.ALL.stream().map(KeyMapping::getName).toList());
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.handlers().size());
        assertEquals(1, ScreenEvents.BEFORE_INIT.handlers().size());
        assertEquals(1, AttackEntityCallback.EVENT.handlers().size());
        assertEquals(1, ClientPlayConnectionEvents.DISCONNECT.handlers().size());
        assertEquals(1, ClientCommandRegistrationCallback.EVENT.handlers().size());
        assertEquals(2, HudElementRegistry.elements().size());
        assertTrue(Play.play(host, "/evnotix stats").contains("[feedback] §7[Kill Overlay] §fKills 0 | Streak 0 | Best 0"));
        // The key's translation key must appear in the bundled en_us.json.
        assertTrue(new String(getClass().getResourceAsStream("/assets/evnotix/lang/en_us.json").readAllBytes())
            .contains("\"key.evnotix.settings\""));
    }
}
