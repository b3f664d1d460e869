package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's client game mode. */
public class MultiPlayerGameMode {
    private GameType mode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return mode;
    }

    /**
     * Only stores the mode, unlike Minecraft, which also updates the player's abilities.
     */
    public void setLocalMode(GameType mode) {
        this.mode = mode;
    }
}
