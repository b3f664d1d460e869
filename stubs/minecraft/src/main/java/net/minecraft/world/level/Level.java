package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's level: only what a client level answers. */
public abstract class Level {
    public abstract boolean isClientSide();

    public abstract Entity getEntity(int id);
}
