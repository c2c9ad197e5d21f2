// Stand-in for the Paper server, not a rebuild of it: loads one plug-in from its jar or classes
// folder by its plugin.yml, keeps the worlds, the online players and a clock of 20 ticks a second,
// dispatches commands and events, and reads console lines that stand for what players do (README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    final Map<String, World> worlds = new LinkedHashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final Set<String> operators = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final File runFolder;
    private final PrintStream out;
    private JavaPlugin plugin;

    public Server(File runFolder, PrintStream out) {
        this.runFolder = runFolder;
        this.out = out;
        this.console = new CommandSender() {
            @Override
            public String getName() {
                return "CONSOLE";
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(Component message) {
                out.println(PlainTextComponentSerializer.plainText().serialize(message));
            }
        };
        Bukkit.server = this;
        new WorldCreator("world").createWorld();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // Operators have every permission, others those whose plugin.yml default is true.
    public boolean permits(String name, String permission) {
        // Paper differs: operators get only permissions whose default is true or op, not false
        // ones, and non-operators also get not-op defaults; here only default: true counts for
        // non-operators.
        return operators.contains(name) || defaultPermissions.contains(permission);
    }

    // Loads the plug-in as Paper does: plugin.yml names its main class, commands and permissions,
    // and its data folder is plugins/NAME/ in the run folder. A plug-in that fails to enable is
    // disabled again.
    @SuppressWarnings("unchecked")
    public void load(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, info) -> {
            if (Boolean.TRUE.equals(info.get("default"))) defaultPermissions.add(permission);
        });
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println(record.getLevel() + " [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(this, commands.keySet(), new File(runFolder, "plugins/" + name), loader, logger);
        try {
            plugin.onEnable();
        } catch (RuntimeException failure) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, failure);
            stop();
        }
        scheduler.runDue();
    }

    public void stop() {
        // Only calls onDisable; Paper's disabling also cancels the plug-in's scheduled tasks and
        // unregisters its listeners, while here the scheduler and listeners are left as they are.
        if (plugin != null) plugin.onDisable();
        plugin = null;
    }

    // Runs one console line, then the tasks that it made due; false once the server has stopped.
    public boolean console(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1]);
                case "op" -> operators.add(words[1]);
                case "quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                }
                case "console" -> dispatch(console, rest(line, 1));
                case "flow" -> {
                    Block from = block(world(words[1]), words, 2);
                    Block to = block(world(words[1]), words, 5);
                    // The target simply takes the source block's type; a real fluid tick sets flow
                    // levels and keeps spreading by itself.
                    if (!pluginManager.callEvent(new BlockFromToEvent(from, to)).isCancelled()) to.setType(from.getType(), true);
                }
                case "spawn" -> world(words[1]).addEntity(new Entity(words[2].toUpperCase(Locale.ROOT), new Location(
                        world(words[1]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]))));
                case "block" -> out.println(block(world(words[1]), words, 2).getType());
                case "entities" -> world(words[1]).getEntities().forEach(out::println);
                case "who" -> who(player(words[1]));
                case "wait" -> {
                    for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) scheduler.tick();
                }
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> act(player(words[0]), words, line);
            }
        } catch (RuntimeException failure) {
            out.println("Could not run '" + line + "': " + failure);
        }
        scheduler.runDue();
        return true;
    }

    private void act(Player player, String[] words, String line) {
        if (words[1].startsWith("/")) {
            dispatch(player, rest(line, 1));
            return;
        }
        switch (words[1]) {
            case "tab" -> {
                String[] args = rest(line, 2).substring(1).split(" ", -1);
                PluginCommand command = command(player, args[0]);
                if (command != null && command.getTabCompleter() != null) {
                    List<String> completions = command.getTabCompleter().onTabComplete(player, command, args[0], Arrays.copyOfRange(args, 1, args.length));
                    out.println("[" + player.getName() + "] completions: " + String.join(", ", completions));
                }
            }
            case "chat" -> {
                String text = rest(line, 2);
                // Called on the same thread as every other event, not asynchronously as in Paper,
                // so a task the listener schedules with runTask runs at the runDue after this
                // line.
                if (!pluginManager.callEvent(new AsyncChatEvent(player, Component.text(text))).isCancelled()) {
                    players.values().forEach(viewer -> viewer.sendMessage(Component.text("<" + player.getName() + "> " + text)));
                }
            }
            case "place" -> {
                Block block = block(player.getWorld(), words, 2);
                Material material = Material.matchMaterial(words[5]);
                // The event fires before the block changes, so event.getBlock() still shows the
                // old type; in Paper the block is already placed when BlockPlaceEvent fires and
                // cancelling puts the old one back.
                if (!pluginManager.callEvent(new BlockPlaceEvent(block, player)).isCancelled()) block.setType(material, true);
            }
            case "break" -> {
                Block block = block(player.getWorld(), words, 2);
                if (!pluginManager.callEvent(new BlockBreakEvent(block, player)).isCancelled()) block.setType(Material.AIR, true);
            }
            case "move" -> {
                // The player moves first, so a teleport made during the event wins.
                Location from = player.getLocation();
                player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                if (pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation())).isCancelled()) player.teleport(from);
            }
            // No death event or respawn screen: the player goes straight to the respawn location,
            // unlike Paper, which fires PlayerDeathEvent and respawns only when the client asks.
            case "die" -> player.teleport(pluginManager.callEvent(
                    new PlayerRespawnEvent(player, worlds.get("world").getSpawnLocation())).getRespawnLocation());
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    private void dispatch(CommandSender sender, String text) {
        String[] words = text.substring(1).split(" +");
        PluginCommand command = command(sender, words[0]);
        if (command != null) command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(CommandSender sender, String label) {
        PluginCommand command = plugin == null ? null : plugin.getCommand(label);
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return command;
    }

    private void join(String name) {
        if (players.containsKey(name)) throw new IllegalArgumentException(name + " is online already");
        // A joining player always appears at the main world's spawn, whereas Paper restores a
        // returning player's saved position.
        Player player = new Player(name, worlds.get("world").getSpawnLocation(), out);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void who(Player player) {
        out.println(player.getName() + ": " + player.getLocation() + ", " + player.getGameMode()
                + ", border " + (player.getWorldBorder() == null ? "none" : player.getWorldBorder())
                + ", can't see " + players.values().stream().filter(other -> !player.canSee(other)).map(Player::getName).toList());
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private World world(String name) {
        World world = worlds.get(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private static Block block(World world, String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    // The line after its first count words, trailing spaces kept (a tab line may end in one).
    private static String rest(String line, int count) {
        String[] parts = line.stripLeading().split(" +", count + 1);
        return parts.length > count ? parts[count] : "";
    }

    // Arguments: the plug-in's jar or classes folder, and the run folder. Reads console lines from
    // standard input, echoing each, until "stop" or the end of the input.
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[1]), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            if (!server.console(line)) return;
        }
        server.stop();
    }
}
