/*
 * Checks the delayed auto-chat that follows a kill or a death. Placeholders in the message are
 * filled in, a line is sent only after its delay, and the pending queue can be listed and cleared.
 * Each test starts the host with CONFIG written as the settings file, then plays typed lines and
 * reads sent chat as printed lines starting with "[chat]". The second test changes the live
 * settings after start, so its message and delay override CONFIG for that test only.
 */
package com.evnotix;

import static com.evnotix.Play.count;
import static com.evnotix.Play.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnotix.config.EvnoTixSettings;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoChatTest {
    /**
     * A 200 ms kill delay and a 100 ms kill cooldown; the second test raises the delay to 1000 ms
     * and replaces the message.
     */
    private static final String CONFIG = """
        {"killAutoChatEnabled": true, "killAutoChatDelayMs": 200,
         "killAutoChatMessage": "gg {victim} by {self} x{streak} k{kills} b{best} at {time}",
         "deathAutoChatEnabled": true, "deathAutoChatMessage": "{killer} got me",
         "killCooldownMs": 100, "pvpComboCounterEnabled": false}""";

    @TempDir
    Path dir;

    @Test
    void killAndDeathLinesAreFilledAndSentAfterTheirDelay() throws Exception {
        Host host = Play.start(dir, CONFIG);

        // Nothing is sent on the kill's own tick, because the 200 ms delay has not passed yet.
        assertEquals(0, count(play(host, "spawn player Steve", "attack Steve 20", "tick"), "[chat]"));
        List<String> sent = play(host, "tick 5").stream().filter(l -> l.startsWith("[chat]")).toList();
        assertEquals(1, sent.size());
        // Every placeholder is filled: the victim, the local player's name, streak, session kills
        // and best streak (all 1 after a first kill), and the time as two-digit hours and minutes.
        assertTrue(sent.get(0).matches("\\[chat] gg Steve by Player x1 k1 b1 at \\d\\d:\\d\\d"), sent.get(0));

        // The death line waits until the player is alive again.
        assertEquals(0, count(play(host, "spawn player Alex", "hurt 20 Alex", "tick 10"), "[chat]"));
        assertTrue(play(host, "respawn", "tick 6").contains("[chat] Alex got me"));
    }

    @Test
    void queueDropsRepeatsAndLinesOfAnotherConnection() throws Exception {
        Host host = Play.start(dir, CONFIG);
        EvnoTixSettings.get().killAutoChatMessage = "gg";
        EvnoTixSettings.get().killAutoChatDelayMs = 1000;

        // A and B both die with the same "gg" line, and the status check expects only one pending
        // line, so the repeat is not queued a second time.
        List<String> printed = play(host, "spawn player A", "attack A 20", "tick 3", "spawn player B", "attack B 20", "tick",
            "/evnotix autochat status");
        assertTrue(printed.contains("[feedback] §7[Kill Overlay] §fPending auto-chats: 1"), printed.toString());
        assertEquals(1, count(printed, "[feedback] §7[Kill Overlay] §fkill in "));
        printed = play(host, "/evnotix autochat clear", "/evnotix autochat status");
        assertTrue(printed.contains("[feedback] §7[Kill Overlay] §fAuto-chat queue cleared."));
        assertTrue(printed.contains("[feedback] §7[Kill Overlay] §fPending auto-chats: 0"));

        // Queued on one connection, due on another: dropped.
        assertEquals(0, count(play(host, "tick 25", "spawn player C", "attack C 20", "tick", "join", "tick 22"), "[chat]"));

        // A line queued before a disconnect is gone once the player joins again.
        printed = play(host, "spawn player D", "attack D 20", "tick", "disconnect", "join", "/evnotix autochat status");
        assertTrue(printed.contains("[feedback] §7[Kill Overlay] §fPending auto-chats: 0"), printed.toString());
    }
}
