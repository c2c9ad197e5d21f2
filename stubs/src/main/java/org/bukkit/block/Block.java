// Stand-in for Paper's Block: a place in a world, read and written through the world's block map.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    // The stand-in has no block physics, so applyPhysics changes nothing.
    public void setType(Material type, boolean applyPhysics) {
        world.setType(x, y, z, type);
    }

    public BlockState getState() {
        return new BlockState(getType(), getLocation());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
