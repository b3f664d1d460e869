package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader's folders. The game folder is the system property {@code stub.gameDir},
 * or else a new temporary folder; the config folder is its config/.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path tempGameDir;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public synchronized Path getGameDir() {
        String dir = System.getProperty("stub.gameDir");
        if (dir != null) return Path.of(dir);
        try {
            if (tempGameDir == null) tempGameDir = Files.createTempDirectory("minecraft-stub");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return tempGameDir;
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
