// Stand-in for Paper's JavaPlugin: the server hands it its commands, data folder, class loader
// and logger before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, Collection<String> commandNames, File dataFolder, URLClassLoader loader, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = logger;
        commandNames.forEach(name -> commands.put(name, new PluginCommand()));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    // plugins/NAME/config.yml, with the jar's config.yml as its defaults.
    public FileConfiguration getConfig() {
        if (config == null) {
            URL defaults = loader.findResource("config.yml");
            try (InputStream in = defaults == null ? null : defaults.openStream()) {
                // A config.yml that cannot be read or parsed throws here, whereas Paper logs the
                // error and goes on with an empty config.
                config = new FileConfiguration(configFile(), in);
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException failure) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile(), failure);
        }
    }

    // Copies the jar's config.yml to the data folder unless a config.yml is there already.
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        // Without a config.yml in the jar this throws a NullPointerException, whereas Paper throws
        // IllegalArgumentException naming the missing resource.
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            dataFolder.mkdirs();
            Files.copy(in, configFile().toPath());
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
