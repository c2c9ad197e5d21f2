// Stand-in for Paper's Entity: a type and a place; non-player entities live in their world's list.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final String type;
    private Location location;

    public Entity(String type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    // Spawns a copy of this entity at the location.
    public Entity copy(Location location) {
        Entity copy = new Entity(type, location);
        location.getWorld().addEntity(copy);
        return copy;
    }

    // The stand-in has no physics: falls and velocity change nothing.
    public void setFallDistance(float distance) {
    }

    public void setVelocity(Vector velocity) {
    }

    @Override
    public String toString() {
        return type + " at " + location;
    }
}
