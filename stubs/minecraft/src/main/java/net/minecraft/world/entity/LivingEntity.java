package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;

/** Stand-in for Minecraft's living entity: health, hurt time, last damage and attacker, death at 0 health. */
public class LivingEntity extends Entity {
    public int hurtTime;
    private float health;
    private DamageSource lastDamageSource;
    private LivingEntity lastHurtByMob;

    public LivingEntity(String name, float health) {
        super(name);
        this.health = health;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0f, health);
    }

    public boolean isDeadOrDying() {
        return health <= 0f;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public LivingEntity getKillCredit() {
        return lastHurtByMob;
    }

    /** Takes damage; returns false when already dead. Dies at 0 health. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying()) return false;
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        hurtTime = 10;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        // The death animation and drops are not rebuilt.
    }

    @Override
    public void tick() {
        if (hurtTime > 0) hurtTime--;
    }
}
