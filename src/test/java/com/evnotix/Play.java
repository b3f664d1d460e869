package com.evnotix;

import static org.junit.jupiter.api.Assertions.fail;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

/** Starts the mod on the stand-in host, with its game folder in the test's folder, and plays typed lines. */
final class Play {
    private Play() {
    }

    /** Starts the mod as the host does; a config given is written to evnotix.json first. */
    static Host start(Path gameDir, String config) throws Exception {
        // Set before the host is built, so the host reads its game folder from here.
        System.setProperty("stub.gameDir", gameDir.toString());
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/evnotix.json"), config);
        }
        Host host = new Host();
        // The mod keeps its session in statics: forget an earlier test's in this JVM, as the user would.
        host.run("/evnotix reset");
        EvnoTixMod.resetCombo();
        return host;
    }

    /** Plays the lines; returns what they printed. */
    static List<String> play(Host host, String... lines) throws InterruptedException {
        // Output only grows, so the size taken before the lines marks where their output begins.
        int from = host.out.size();
        for (String line : lines) host.run(line);
        // Copied, because a subList view breaks once the host prints more.
        return new ArrayList<>(host.out.subList(from, host.out.size()));
    }

    /** How many printed lines start with the prefix. */
    static long count(List<String> printed, String prefix) {
        return printed.stream().filter(l -> l.startsWith(prefix)).count();
    }

    /** Every draw of this text in one frame. */
    static List<Drawn> drawn(Host host, String text) {
        return host.render().drawn.stream().filter(d -> d.text().equals(text)).toList();
    }

    /** The first draw of this text in one frame. */
    static Drawn text(Host host, String text) {
        List<Drawn> found = drawn(host, text);
        // A failure lists the whole frame, so the message shows what was drawn instead.
        if (found.isEmpty()) fail("\"" + text + "\" not drawn in " + host.render().drawn);
        return found.get(0);
    }
}
