/*
 * Drives the three commands through console lines: /gstart is refused without gartic.admin, with
 * fewer than two players or while a game runs; /gstop and /gartic stop send everyone to the lobby;
 * /gartic also answers status, usage and tab completion; /done works once per build and only for
 * players.
 */
package dev.melvotec;

import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {
    @Test
    void gstartNeedsPermissionEnoughPlayersAndNoRunningGame() {
        // Alone and without op, Alice gets the permission refusal rather than the player-count
        // one, so permission is checked first.
        has(run("join Alice", "Alice /gstart"), "[Alice] You do not have permission to start the game.");
        has(run("op Alice", "Alice /gstart"), "[Alice] At least 2 players are required to start.");
        String out = run("join Bob", "Alice /gstart", "who Alice", "who Bob");
        // At the prompt stage both players stay at the lobby spawn, in creative with no border,
        // each hidden from the other.
        has(out, "[Bob] title: Write a prompt",
                "Alice: gartic_void 0.50 65.00 0.50 yaw 0.0 pitch 0.0, CREATIVE, border none, can't see [Bob]",
                "Bob: gartic_void 0.50 65.00 0.50 yaw 0.0 pitch 0.0, CREATIVE, border none, can't see [Alice]");
        has(run("Alice /gstart"), "[Alice] A Gartic Phone game is already running.");
    }

    @Test
    void gstopNeedsPermissionAndSendsEveryoneToTheLobby() {
        game("Alice", "Bob");
        has(run("Bob /gstop"), "[Bob] You do not have permission to stop the game.");
        run("Alice chat a", "Bob chat b");
        has(run("Alice /gstop", "who Bob", "Bob /gartic status"), "[Bob] Gartic Phone » The game was stopped by Alice.",
                "Bob: gartic_void 0.50 65.00 0.50 yaw 0.0 pitch 0.0, CREATIVE, border none, can't see []", "phase: LOBBY.");
    }

    @Test
    void garticStartsStopsTellsTheStatusAndCompletes() {
        run("join Alice", "join Bob");
        // Completion lower-cases the typed text, so 'STA' offers start and status while 'st'
        // offers all three.
        has(run("Alice tab /gartic st", "Alice tab /gartic STA", "Alice /gartic", "Bob /gartic start"),
                "[Alice] completions: start, stop, status", "[Alice] completions: start, status",
                "[Alice] Usage: /gartic <start|stop|status>", "[Bob] You do not have permission to start the game.");
        has(run("op Alice", "Alice /gartic start", "Bob /gartic stop", "Alice /gartic status"),
                "Game started with 2 players!", "[Bob] You do not have permission to stop the game.", "phase: PROMPT.");
        has(run("Alice /gartic stop", "Alice /gartic status"), "The game was stopped by Alice.", "phase: LOBBY.");
    }

    @Test
    void doneSubmitsABuildOnceAndOnlyDuringABuild() {
        game("Alice", "Bob");
        has(run("Alice /done", "console /done"), "[Alice] Gartic Phone » You do not have a build to submit right now.",
                "Only players can submit a build.");
        run("Alice chat a", "Bob chat b");
        // Once both builds are in, Bob's /done starts the reveal; Alice's second /done is refused
        // as a repeat.
        String out = run("Alice /done", "Alice /done", "Bob /done");
        has(out, "[Alice] Gartic Phone » Build submitted!", "[Alice] Gartic Phone » Your build is already submitted.",
                "The reveal is starting.");
    }
}
