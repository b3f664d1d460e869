package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's entity hit: the entity the crosshair is on. */
public record EntityHitResult(Entity getEntity) {
}
