package net.minecraft.client;

/** Stand-in for Minecraft's frame timing. */
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
