// Stand-in for Paper's Location.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location implements Cloneable {
    /**
     * Final here; Paper's Location can change world through setWorld.
     */
    private final World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0.0f, 0.0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    // Yaw 0 faces +Z and grows clockwise seen from above (90 faces -X); pitch is negative looking up.
    public Location setDirection(Vector direction) {
        double horizontal = Math.hypot(direction.getX(), direction.getZ());
        if (horizontal == 0.0) {
            pitch = direction.getY() > 0 ? -90.0f : 90.0f;
            return this;
        }
        yaw = (float) Math.toDegrees((Math.atan2(-direction.getX(), direction.getZ()) + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-direction.getY() / horizontal));
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "%s %.2f %.2f %.2f yaw %.1f pitch %.1f".formatted(world.getName(), x, y, z, yaw, pitch);
    }
}
