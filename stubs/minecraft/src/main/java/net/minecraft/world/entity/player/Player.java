package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's player entity. */
public class Player extends LivingEntity {
    public Player(String name, float health) {
        super(name, health);
    }
}
