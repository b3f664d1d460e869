package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's projectile (arrow, trident, ...): credits its owner. */
public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(String name, Entity owner) {
        super(name);
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }
}
