// Stand-in for Paper's WorldCreator. Every stand-in world starts as empty air, so the
// environment, generator and structure settings change nothing.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public WorldCreator environment(World.Environment environment) {
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        return this;
    }

    public World createWorld() {
        return Bukkit.server.worlds.computeIfAbsent(name, World::new);
    }
}
