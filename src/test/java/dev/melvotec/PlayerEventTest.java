/*
 * Checks how the game reacts to players joining, quitting, falling and dying: late joiners wait in
 * the lobby hidden from participants, only a participant's quit stops the game, a fall below the
 * floor is undone, and respawns go to the plot only while building.
 */
package dev.melvotec;

import org.junit.jupiter.api.Test;

class PlayerEventTest extends PluginTest {
    private static final String LOBBY = "gartic_void 0.50 65.00 0.50";

    @Test
    void joinersGoToTheLobbyAndLateJoinersWait() {
        String out = run("join Alice", "who Alice");
        has(out, "Alice: " + LOBBY + " yaw 0.0 pitch 0.0, CREATIVE, border none");
        lacks(out, "already running");
        game("Alice", "Bob");
        has(run("join Dave", "who Dave", "who Alice"), "[Dave] Gartic Phone » A game is already running.",
                "Dave: " + LOBBY + " yaw 0.0 pitch 0.0, CREATIVE, border none, can't see [Alice, Bob]",
                "can't see [Bob, Dave]");
    }

    @Test
    void aParticipantLeavingStopsTheGame() {
        game("Alice", "Bob");
        run("join Dave");
        lacks(run("quit Dave"), "stopped");
        has(run("quit Bob", "Alice /gartic status"), "[Alice] Gartic Phone » Bob left, so the game was stopped.", "phase: LOBBY.");
    }

    @Test
    void fallingBelowTheFloorReturnsToTheLastSafePlace() {
        // y 63.9 is under the lobby floor at 64, so Alice is put back at the lobby spawn.
        has(run("join Alice", "Alice move 3 63.9 3", "who Alice"), "Alice: " + LOBBY);
        game("Alice", "Bob");
        run("Alice chat a", "Bob chat b");
        // y 10 sends her back to the plot centre, while y 64.0, level with the floor, is left
        // alone.
        has(run("Alice move 4100 10 1030", "who Alice"), "Alice: gartic_void 4104.00 65.00 1032.00");
        has(run("Alice move 4100 64 1030", "who Alice"), "Alice: gartic_void 4100.00 64.00 1030.00");
    }

    @Test
    void respawnIsAtThePlotDuringABuildElseAtTheLobby() {
        game("Alice", "Bob");
        has(run("Alice move 5 70 5", "Alice die", "who Alice"), "Alice: " + LOBBY);
        run("Alice chat a", "Bob chat b", "Alice move 4100 70 1030");
        has(run("Alice die", "who Alice"), "Alice: gartic_void 4104.00 65.00 1032.00");
    }
}
