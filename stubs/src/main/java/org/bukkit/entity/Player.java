// Stand-in for Paper's Player: an online player's state; each message, title and action bar it
// gets is printed to the console as [NAME] ….
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<UUID> hidden = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private WorldBorder worldBorder;

    public Player(String name, Location location, PrintStream out) {
        super("PLAYER", location);
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().permits(name, permission);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    // The stand-in has no survival mechanics: flight, fire, food and health change nothing.
    public void setFlying(boolean flying) {
    }

    public void setAllowFlight(boolean allowFlight) {
    }

    public void setFireTicks(int ticks) {
    }

    public void setFoodLevel(int level) {
    }

    public void setHealth(double health) {
    }

    /**
     * Always 20 here, whereas Paper reads the player's max-health attribute, which can change.
     */
    public double getMaxHealth() {
        return 20.0;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // null gives the player the world's own border again.
    public void setWorldBorder(WorldBorder border) {
        worldBorder = border;
    }

    /**
     * Ignores the plugin, so one showPlayer from any plugin undoes every hide; Paper keeps the
     * player hidden until each plugin that hid them shows them again, and ignores a player hiding
     * themselves.
     */
    public void hidePlayer(JavaPlugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(JavaPlugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void sendMessage(Component message) {
        print("", message);
    }

    @Override
    public void sendActionBar(Component message) {
        print("action bar: ", message);
    }

    @Override
    public void showTitle(Title title) {
        print("title: ", title.title().append(Component.text(" | ")).append(title.subtitle()));
    }

    private void print(String kind, Component component) {
        out.println("[" + name + "] " + kind + PlainTextComponentSerializer.plainText().serialize(component));
    }
}
