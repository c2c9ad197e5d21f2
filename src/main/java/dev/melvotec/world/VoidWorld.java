/*
 * Manages the plugin's void world: it loads or generates the world, fixes its time, weather and
 * game rules, and lays a bedrock lobby at the origin. It then allocates plots on demand. Build
 * plots go on a grid east of the lobby, placed by session, stage and slot. Reveal plots go on the
 * negative Z side, and finished builds are copied into them. Plot sizes and spacings come from the
 * config, clamped to fixed ranges.
 */
package dev.melvotec.world;

import dev.melvotec.MelvoTecPlugin;
import dev.melvotec.game.Plot;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

public final class VoidWorld {
    /**
     * One floor height is shared by the lobby, the build plots and the reveal plots.
     */
    public static final int FLOOR_Y = 64;

    /**
     * Plot X coordinates start here, well away from the lobby at the origin.
     */
    private static final int FIRST_PLOT_X = 2048;
    private static final int SESSIONS_PER_ROW = 100;

    private final MelvoTecPlugin plugin;
    /**
     * Null until createOrLoad runs; every other method expects it to be set.
     */
    private World world;

    public VoidWorld(MelvoTecPlugin plugin) {
        this.plugin = plugin;
    }

    public void createOrLoad() {
        String name = plugin.getConfig().getString("world-name", "gartic_void");
        // Reuses the world if it is already loaded; otherwise createWorld loads it from disk or
        // generates it.
        world = Bukkit.getWorld(name);
        if (world == null) {
            world = new WorldCreator(name)
                    .environment(World.Environment.NORMAL)
                    .generator(new VoidChunkGenerator())
                    .generateStructures(false)
                    .createWorld();
        }
        // Stops enable when neither the lookup nor the creator produced a world.
        if (world == null) {
            throw new IllegalStateException("Paper could not create the Gartic void world.");
        }
        configureWorld();
        createLobby();
    }

    private void configureWorld() {
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
        world.setGameRule(GameRule.DO_FIRE_TICK, false);
        world.setGameRule(GameRule.MOB_GRIEFING, false);
        world.setGameRule(GameRule.KEEP_INVENTORY, true);

        world.setGameRule(GameRule.DO_INSOMNIA, false);
        world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);

        // 6000 ticks is noon, and with the daylight cycle off the time stays there.
        world.setTime(6000);
        world.setStorm(false);
        world.setThundering(false);
        world.setSpawnLocation(lobbyLocation());
    }

    private void createLobby() {
        // Lays a 16 by 16 bedrock square from -8 to 7 and clears four blocks of air above it.
        // Passing false skips physics updates.
        for (int x = -8; x < 8; x++) {
            for (int z = -8; z < 8; z++) {
                world.getBlockAt(x, FLOOR_Y, z).setType(Material.BEDROCK, false);
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 4; y++) {
                    world.getBlockAt(x, y, z).setType(Material.AIR, false);
                }
            }
        }
    }

    public Plot createPlot(long session, int stage, int playerSlot, int playerCount) {
        int size = configuredInt("plot-size", 16, 8, 64);
        int buildHeight = configuredInt("build-height", 96, 16, 192);
        int privateSpacing = configuredInt("private-plot-spacing", 1024, 256, 4096);
        // Each stage takes a fresh run of playerCount plot indices: stage 1, slot 2, with 4
        // players gives index 6.
        long plotIndex = (long) stage * playerCount + playerSlot;
        // Index 6 with spacing 1024 gives minX 2048 + 6144 = 8192. toIntExact throws rather than
        // wrapping on overflow.
        int startX = Math.toIntExact(FIRST_PLOT_X + (plotIndex * privateSpacing));
        // Sessions below 1 share row 1; session 3 with spacing 1024 gives minZ 3072.
        int startZ = Math.toIntExact(Math.max(1L, session) * privateSpacing);
        Plot plot = new Plot(world, startX, startZ, FLOOR_Y, size, buildHeight);

        Material floorMaterial = configuredFloorMaterial();
        // The floor is relaid and the whole build column cleared, so a plot that already holds
        // blocks starts empty.
        for (int x = plot.minX(); x <= plot.maxX(); x++) {
            for (int z = plot.minZ(); z <= plot.maxZ(); z++) {
                world.getBlockAt(x, FLOOR_Y, z).setType(floorMaterial, false);
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + buildHeight; y++) {
                    world.getBlockAt(x, y, z).setType(Material.AIR, false);
                }
            }
        }
        return plot;
    }

    // Copies the blocks and non-player entities of a finished build to its place in the reveal area.
    public Plot createRevealPlot(long session, int albumIndex, int buildIndex, Plot source) {
        int gap = configuredInt("plot-gap", 4, 1, 32);
        // Albums are spaced at least one plot plus the gap apart; the defaults give 128.
        int albumSpacing = Math.max(source.size() + gap, configuredInt("album-spacing", 128, 64, 1024));
        // Sessions are at least 32 album spacings apart; the defaults give max(4096, 4096) = 4096.
        int sessionSpacing = Math.max(albumSpacing * 32, configuredInt("session-spacing", 4096, 1024, 16384));
        // An album's builds run along X, separated by the gap, while albums step toward negative
        // Z. With defaults, session 1, album 2, build 3 and size 16 give startX 2048 + 60 = 2108
        // and startZ -4096 - 256 = -4352.
        int startX = Math.toIntExact(FIRST_PLOT_X + ((long) buildIndex * (source.size() + gap)));
        int startZ = Math.toIntExact(-(Math.max(1L, session) * sessionSpacing) - ((long) albumIndex * albumSpacing));
        Plot reveal = new Plot(world, startX, startZ, source.floorY(), source.size(), source.buildHeight());

        for (int offsetX = 0; offsetX < source.size(); offsetX++) {
            for (int offsetZ = 0; offsetZ < source.size(); offsetZ++) {
                // offsetY starts at 0 so the floor layer is copied too, up to buildHeight
                // inclusive.
                for (int offsetY = 0; offsetY <= source.buildHeight(); offsetY++) {
                    Block sourceBlock = world.getBlockAt(
                            source.minX() + offsetX,
                            source.floorY() + offsetY,
                            source.minZ() + offsetZ);
                    Block targetBlock = world.getBlockAt(
                            reveal.minX() + offsetX,
                            reveal.floorY() + offsetY,
                            reveal.minZ() + offsetZ);
                    // Applies a copy of the source block's state at the target location.
                    // update(true, false) forces the type change without physics.
                    sourceBlock.getState().copy(targetBlock.getLocation()).update(true, false);
                }
            }
        }

        int offsetX = reveal.minX() - source.minX();
        int offsetZ = reveal.minZ() - source.minZ();
        // The box covers only the build layer. Its maximum corners get +1 because bounding boxes
        // are measured at block edges.
        BoundingBox sourceBounds = new BoundingBox(
                source.minX(), source.floorY() + 1, source.minZ(),
                source.maxX() + 1, source.floorY() + source.buildHeight() + 1, source.maxZ() + 1);
        // Players are skipped, so only other entities inside the build area are duplicated,
        // shifted by the same X and Z offset as the blocks.
        world.getNearbyEntities(sourceBounds, entity -> !(entity instanceof Player))
                .forEach(entity -> entity.copy(entity.getLocation().clone().add(offsetX, 0.0, offsetZ)));
        return reveal;
    }

    private Material configuredFloorMaterial() {
        String name = plugin.getConfig().getString("build-floor-material", "GRASS_BLOCK");
        // Falls back to grass when the name is missing or unknown, names a non-block, or names
        // air.
        Material material = name == null ? null : Material.matchMaterial(name);
        if (material != null && material.isBlock() && !material.isAir()) {
            return material;
        }
        plugin.getLogger().warning("Invalid build-floor-material '" + name + "'; using GRASS_BLOCK.");
        return Material.GRASS_BLOCK;
    }

    private int configuredInt(String path, int fallback, int minimum, int maximum) {
        // Out-of-range values are clamped, not rejected: a plot-size of 100 becomes 64.
        return Math.clamp(plugin.getConfig().getInt(path, fallback), minimum, maximum);
    }

    public Location lobbyLocation() {
        // The centre of block 0,0, standing on the lobby floor.
        return new Location(world, 0.5, FLOOR_Y + 1.0, 0.5, 0.0f, 0.0f);
    }

    public World world() {
        return world;
    }
}
