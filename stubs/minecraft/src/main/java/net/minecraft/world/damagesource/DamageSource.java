package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's damage source: who caused it, and what hit directly (an arrow, TNT, ...). */
public class DamageSource {
    private final Entity causingEntity;
    private final Entity directEntity;

    /**
     * Takes no damage type, unlike Minecraft's damage source.
     */
    public DamageSource(Entity causingEntity, Entity directEntity) {
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }
}
