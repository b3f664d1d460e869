package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft's health update packet. */
public record ClientboundSetHealthPacket(float health, int food, float saturation) {
    public float getHealth() {
        return health;
    }
}
