package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's local player: its messages and sounds are printed. */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, String name) {
        super(name, 20f);
        this.minecraft = minecraft;
    }

    public boolean isSpectator() {
        return minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR;
    }

    public void sendSystemMessage(Component message) {
        minecraft.print("[system] " + message.getString());
    }

    /**
     * Prints the sound instead of playing it at the player's position as Minecraft does.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        minecraft.print(String.format(java.util.Locale.ROOT, "[sound] %s volume %.2f pitch %.2f", sound.location(), volume, pitch));
    }
}
