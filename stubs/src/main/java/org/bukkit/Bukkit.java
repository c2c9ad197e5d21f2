// Stand-in for Paper's Bukkit facade: hands each call on to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    /**
     * A snapshot here that later joins and quits leave unchanged; Paper returns a live
     * unmodifiable view.
     */
    public static Collection<Player> getOnlinePlayers() {
        return List.copyOf(server.players.values());
    }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static WorldBorder createWorldBorder() {
        return new WorldBorder();
    }
}
