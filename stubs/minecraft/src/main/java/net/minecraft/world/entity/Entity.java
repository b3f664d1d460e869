package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's entity: name, UUID, network id and position. */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private double x;
    private double y;
    private double z;

    /**
     * Takes only a name; Minecraft's entity needs an entity type and level.
     */
    public Entity(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getId() {
        return id;
    }

    /** Riding is not rebuilt: no entity has a passenger. */
    public Entity getControllingPassenger() {
        return null;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** One game tick. */
    public void tick() {
    }
}
