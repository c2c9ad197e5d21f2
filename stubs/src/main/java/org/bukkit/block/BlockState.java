// Stand-in for Paper's BlockState: a snapshot of a block's material at a location.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    private final Material type;
    private final Location location;

    BlockState(Material type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    // An unplaced copy of this state at another location.
    public BlockState copy(Location location) {
        return new BlockState(type, location);
    }

    // Writes the snapshot into its world; the stand-in has no physics and nothing to refuse.
    public boolean update(boolean force, boolean applyPhysics) {
        location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()).setType(type, applyPhysics);
        return true;
    }
}
