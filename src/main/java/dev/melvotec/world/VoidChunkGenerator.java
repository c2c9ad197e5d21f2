package dev.melvotec.world;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generates an empty world. ChunkGenerator's hooks generate no terrain, caves, decorations or
 * structures unless overridden, so every chunk stays air.
 */
public final class VoidChunkGenerator extends ChunkGenerator {
}
