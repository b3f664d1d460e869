package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's lit TNT: credits whoever lit it. */
public class PrimedTnt extends Entity {
    private final LivingEntity owner;

    public PrimedTnt(LivingEntity owner) {
        super("Primed TNT");
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }
}
