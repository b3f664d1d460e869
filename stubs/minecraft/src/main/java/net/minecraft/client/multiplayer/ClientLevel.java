package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's client level: the entities the client knows, by network id. */
public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }
}
