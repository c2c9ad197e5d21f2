/*
 * Covers the plug-in's start and end: enabling writes the default config, builds the lobby floor
 * and registers the commands; disabling stops its tasks and restores players; old configs are
 * migrated; and the session counter wraps.
 */
package dev.melvotec;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.BEDROCK;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {
    @Test
    void enableWritesTheConfigBuildsTheLobbyAndRegistersCommands() throws Exception {
        has(printed(), "INFO [MelvoTec] Gartic Phone is ready in void world 'gartic_void'.");
        has(config(), "config-version: 2", "prompt-seconds: 30", "build-seconds: 300", "world-name: gartic_void");
        // The lobby floor is bedrock at y 64 with corners -8, -8 and 7, 7, so x 8 is already
        // outside.
        assertEquals(BEDROCK, type(-8, 64, -8));
        assertEquals(BEDROCK, type(7, 64, 7));
        assertEquals(AIR, type(8, 64, 0));
        String out = run("join Alice", "Alice /gartic", "Alice /gstart", "Alice /gstop", "Alice /done");
        lacks(out, "Unknown command");
        has(out, "Usage: /gartic", "permission to start", "permission to stop", "You do not have a build");
    }

    @Test
    void disableCancelsTasksShowsEveryoneAndClearsBorders() {
        game("Alice", "Bob");
        run("Alice chat a", "Bob chat b");
        // Stopping only calls onDisable, so the absence of action bars and timeout messages over
        // 400 seconds shows the plug-in cancelled its own tasks.
        server.stop();
        String out = run("who Alice", "wait 400");
        has(out, "border none, can't see []");
        lacks(out, "action bar", "Time is up");
    }

    @Test
    void migrationUpgradesOldTimingsAndKeepsCustomisedOnes() throws Exception {
        // Without config-version the old default 15 is raised to 30 while a changed build time of
        // 200 stays; once version 2 is present, 15 is kept.
        reload("prompt-seconds: 15\nbuild-seconds: 200\n");
        has(config(), "prompt-seconds: 30", "build-seconds: 200", "config-version: 2");
        reload("prompt-seconds: 15\nconfig-version: 2\n");
        has(config(), "prompt-seconds: 15");
    }

    @Test
    void sessionCounterWrapsAfterOneThousand() throws Exception {
        reload("internal-next-session: 1000\n");
        game("Alice", "Bob");
        has(config(), "internal-next-session: 1001");
        // Session 1000 puts the plot centre at z 1000 × 1024 + 8 = 1024008, as session 1 gives
        // 1032; after the next start the stored value is 2, not 1002.
        has(run("Alice chat a", "Bob chat b", "who Alice"), "Alice: gartic_void 4104.00 65.00 1024008.00");
        run("Alice /gstop", "Alice /gstart");
        has(config(), "internal-next-session: 2");
    }
}
