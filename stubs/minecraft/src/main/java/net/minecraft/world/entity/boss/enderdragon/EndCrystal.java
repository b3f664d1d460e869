package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's end crystal: its explosion names no attacker. */
public class EndCrystal extends Entity {
    public EndCrystal() {
        super("End Crystal");
    }
}
