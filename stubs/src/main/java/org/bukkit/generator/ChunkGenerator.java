// Stand-in for Paper's ChunkGenerator. Stand-in worlds generate nothing, so it has no hooks.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
