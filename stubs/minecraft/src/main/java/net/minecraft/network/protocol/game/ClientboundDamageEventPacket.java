package net.minecraft.network.protocol.game;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's damage event packet: the hurt entity and the ids of the source's entities. */
public record ClientboundDamageEventPacket(int entityId, int sourceCauseId, int sourceDirectId) {
    public DamageSource getSource(Level level) {
        return new DamageSource(level.getEntity(sourceCauseId), level.getEntity(sourceDirectId));
    }
}
