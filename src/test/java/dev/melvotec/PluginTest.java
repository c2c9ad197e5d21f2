package dev.melvotec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in from the built classes and plugin.yml on the stand-in server, and drives it
 * with the server's console lines.
 */
abstract class PluginTest {
    @TempDir
    File runFolder;
    Server server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void load() throws Exception {
        server = new Server(runFolder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    // Restarts the server with this config.yml in the plug-in's data folder.
    void reload(String config) throws Exception {
        server.stop();
        Files.writeString(configFile().toPath(), config);
        output.reset();
        load();
    }

    String config() throws IOException {
        return Files.readString(configFile().toPath());
    }

    private File configFile() {
        return new File(runFolder, "plugins/MelvoTec/config.yml");
    }

    String printed() {
        return output.toString(StandardCharsets.UTF_8);
    }

    // Runs console lines and returns what they printed.
    String run(String... lines) {
        output.reset();
        for (String line : lines) server.console(line);
        return printed();
    }

    // The first player is an operator and starts the game.
    String game(String... names) {
        Arrays.stream(names).forEach(name -> run("join " + name));
        return run("op " + names[0], names[0] + " /gstart");
    }

    static Material type(int x, int y, int z) {
        return Bukkit.getWorld("gartic_void").getBlockAt(x, y, z).getType();
    }

    static void has(String output, String... expected) {
        for (String text : expected) assertTrue(output.contains(text), () -> "missing <" + text + "> in:\n" + output);
    }

    static void lacks(String output, String... unexpected) {
        for (String text : unexpected) assertFalse(output.contains(text), () -> "unexpected <" + text + "> in:\n" + output);
    }
}
