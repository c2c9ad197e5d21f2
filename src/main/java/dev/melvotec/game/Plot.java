/*
 * Describes a square build area by its corner, floor height, side length and build height.
 * Building is allowed only in the layer above the floor, up to buildHeight blocks high.
 * observationLocation scans that same layer to aim a camera at whatever was built.
 */
package dev.melvotec.game;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.util.Vector;

public record Plot(World world, int minX, int minZ, int floorY, int size, int buildHeight) {

    /**
     * This bound is inclusive: with minX 2048 and size 16, maxX is 2063.
     */
    public int maxX() {
        return minX + size - 1;
    }

    public int maxZ() {
        return minZ + size - 1;
    }

    public Location spawn() {
        // Centred on the plot in X and Z, one block above the floor. Size 16 from minX 2048 gives
        // X 2056.0.
        return new Location(world, minX + size / 2.0, floorY + 1.0, minZ + size / 2.0, 0.0f, 0.0f);
    }

    // Camera position looking diagonally at the bounding box of all non-air blocks in the plot.
    public Location observationLocation() {
        // Minimum bounds start at the far edge and maximum bounds at the near edge, so the first
        // non-air block found replaces them.
        int occupiedMinX = maxX();
        int occupiedMaxX = minX;
        int occupiedMinZ = maxZ();
        int occupiedMaxZ = minZ;
        int occupiedMinY = floorY + buildHeight;
        int occupiedMaxY = floorY + 1;
        boolean occupied = false;

        for (int x = minX; x <= maxX(); x++) {
            for (int z = minZ; z <= maxZ(); z++) {
                for (int y = floorY + 1; y <= floorY + buildHeight; y++) {
                    Material material = world.getBlockAt(x, y, z).getType();
                    if (material.isAir()) {
                        continue;
                    }
                    occupied = true;
                    occupiedMinX = Math.min(occupiedMinX, x);
                    occupiedMaxX = Math.max(occupiedMaxX, x);
                    occupiedMinZ = Math.min(occupiedMinZ, z);
                    occupiedMaxZ = Math.max(occupiedMaxZ, z);
                    occupiedMinY = Math.min(occupiedMinY, y);
                    occupiedMaxY = Math.max(occupiedMaxY, y);
                }
            }
        }

        // When nothing was built, the camera hovers three blocks above the spawn point.
        if (!occupied) {
            return spawn().add(0.0, 3.0, 0.0);
        }

        // The +1 covers the full width of the last block, so occupied X 2050 to 2053 gives a
        // centre of 2052.0.
        double targetX = (occupiedMinX + occupiedMaxX + 1) / 2.0;
        double targetY = (occupiedMinY + occupiedMaxY + 1) / 2.0;
        double targetZ = (occupiedMinZ + occupiedMaxZ + 1) / 2.0;
        double horizontalSpan = Math.max(occupiedMaxX - occupiedMinX + 1, occupiedMaxZ - occupiedMinZ + 1);
        double verticalSpan = occupiedMaxY - occupiedMinY + 1;
        // A build 10 wide gives 10 * 0.9 + 4 = 13 blocks back on both X and Z. Any build 4 wide or
        // less stays at the 8-block minimum.
        double distance = Math.max(8.0, horizontalSpan * 0.9 + 4.0);
        Location camera = new Location(
                world, targetX - distance, occupiedMaxY + Math.max(4.0, verticalSpan * 0.35), targetZ - distance);
        // Aims from the camera's corner at the centre of the occupied box.
        camera.setDirection(new Vector(targetX - camera.getX(), targetY - camera.getY(), targetZ - camera.getZ()));
        return camera;
    }

    public boolean canBuildAt(Location location) {
        // Uses the same vertical range as the scan: floorY itself is excluded, so the floor cannot
        // be built on.
        return containsHorizontal(location)
                && location.getBlockY() > floorY
                && location.getBlockY() <= floorY + buildHeight;
    }

    public boolean containsHorizontal(Location location) {
        // A location with no world returns false instead of throwing.
        return location.getWorld() != null
                && location.getWorld().equals(world)
                && location.getBlockX() >= minX && location.getBlockX() <= maxX()
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ();
    }
}
