// Stand-in for Paper's World: keeps the blocks set in it (all else is air) and its non-player entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

public class World {
    public enum Environment {
        NORMAL
    }

    private record Position(int x, int y, int z) {
    }

    private final String name;
    private final Map<Position, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Location spawnLocation;

    World(String name) {
        this.name = name;
        this.spawnLocation = new Location(this, 0.5, 65.0, 0.5);
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material material) {
        if (material.isAir()) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), material);
        }
    }

    // The stand-in has no daylight, weather, mobs or fire: these change nothing.
    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        return true;
    }

    public void setTime(long time) {
    }

    public void setStorm(boolean storm) {
    }

    public void setThundering(boolean thundering) {
    }

    public Location getSpawnLocation() {
        return spawnLocation.clone();
    }

    public boolean setSpawnLocation(Location location) {
        // Takes a location in any world and returns true, whereas Paper returns false for a
        // location in another world.
        spawnLocation = location.clone();
        return true;
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    // Entities, online players among them, whose location lies in the box and that pass the filter.
    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        // Tests only each entity's location point, whereas Paper counts any entity whose bounding
        // box overlaps the box.
        return Stream.concat(entities.stream(), Bukkit.getOnlinePlayers().stream())
                .filter(entity -> entity.getWorld() == this)
                .filter(entity -> box.contains(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()))
                .filter(filter)
                .toList();
    }
}
