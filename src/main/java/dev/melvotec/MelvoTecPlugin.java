/*
 * Sets up the plugin. It settles the config, creates or loads the void world, then builds one
 * GameManager that the commands, the event listener and the UI task all share. The world must
 * exist before the manager and the listener receive it. Commands are wired before the listener and
 * the UI task start, and onDisable passes shutdown back to the same manager.
 */
package dev.melvotec;

import dev.melvotec.command.DoneCommand;
import dev.melvotec.command.GarticCommand;
import dev.melvotec.game.GameManager;
import dev.melvotec.listener.GameListener;
import dev.melvotec.world.VoidWorld;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class MelvoTecPlugin extends JavaPlugin {

    private GameManager gameManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig only writes the bundled file when none exists. Migration then runs
        // before saveConfig, so the migrated timings and the config-version marker are written out
        // together with any missing defaults.
        saveDefaultConfig();
        migrateConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        VoidWorld voidWorld = new VoidWorld(this);
        voidWorld.createOrLoad();

        gameManager = new GameManager(this, voidWorld);
        GarticCommand garticCommand = new GarticCommand(gameManager);
        command("gartic").setExecutor(garticCommand);
        command("gartic").setTabCompleter(garticCommand);
        // On denial, gstart and gstop still return true, so Bukkit shows only this message and not
        // the command's usage text.
        command("gstart").setExecutor((sender, cmd, label, args) -> {
            if (!sender.hasPermission("gartic.admin")) {
                sender.sendMessage("You do not have permission to start the game.");
                return true;
            }
            gameManager.startGame(sender);
            return true;
        });
        command("gstop").setExecutor((sender, cmd, label, args) -> {
            if (!sender.hasPermission("gartic.admin")) {
                sender.sendMessage("You do not have permission to stop the game.");
                return true;
            }
            gameManager.stopGame("The game was stopped by " + sender.getName() + ".");
            return true;
        });
        command("done").setExecutor(new DoneCommand(gameManager));

        getServer().getPluginManager().registerEvents(new GameListener(this, gameManager, voidWorld), this);
        gameManager.startUiTask();
        getLogger().info("Gartic Phone is ready in void world '" + voidWorld.world().getName() + "'.");
    }

    // Configs without a version get the newer default timings, unless they were customised.
    private void migrateConfig() {
        // Passing true ignores defaults, so only a config-version actually present in the file
        // skips migration. For example, a file with prompt-seconds 15 is raised to 30, while one
        // with 20 keeps 20.
        if (getConfig().contains("config-version", true)) {
            return;
        }
        if (getConfig().getInt("prompt-seconds", 15) == 15) {
            getConfig().set("prompt-seconds", 30);
        }
        if (getConfig().getInt("build-seconds", 180) == 180) {
            getConfig().set("build-seconds", 300);
        }
        getConfig().set("config-version", 2);
    }

    @Override
    public void onDisable() {
        // gameManager stays null if onEnable failed earlier, for example when world creation
        // threw.
        if (gameManager != null) {
            gameManager.shutdown();
        }
    }

    /**
     * Fails at enable with a clear message, instead of a NullPointerException on setExecutor, when
     * a command is not declared in plugin.yml.
     */
    private PluginCommand command(String name) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            throw new IllegalStateException("Command missing from plugin.yml: " + name);
        }
        return command;
    }
}
