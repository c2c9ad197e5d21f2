// Stand-in for Paper's GameRule: the rules that the plug-in sets.
package org.bukkit;

/**
 * Holds no name or type, unlike Paper's, which has getName and getType.
 */
public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>();
    public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>();
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>();
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>();
    public static final GameRule<Boolean> DO_INSOMNIA = new GameRule<>();
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>();

    private GameRule() {
    }
}
