// Stand-in for Paper's Material: a few blocks and one item, enough to build and test with.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, BEDROCK, GRASS_BLOCK, DIRT, STONE, OAK_PLANKS, GLASS, WHITE_WOOL, WATER, LAVA, DIAMOND(false);

    private final boolean block;

    Material() {
        this(true);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return name().endsWith("AIR");
    }

    // Accepts any case, spaces for underscores and the minecraft: namespace; null for unknown names.
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
