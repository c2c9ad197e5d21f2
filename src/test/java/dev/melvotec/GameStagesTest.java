/*
 * Walks a game through its stages by console lines and checks what players see and which blocks
 * change: chat as prompts, fresh plots and the limits on edits and flow, the guess view, timeouts
 * filling missing answers, the reveal copying builds with entities, the action bar each second,
 * and that every player adds to every album once.
 */
package dev.melvotec;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.GLASS;
import static org.bukkit.Material.GRASS_BLOCK;
import static org.bukkit.Material.STONE;
import static org.bukkit.Material.WATER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

// With two players in session 1, the build stage puts Alice's plot at x 4096..4111 and Bob's at
// x 5120..5135, both at z 1024..1039 with the floor at y 64.
class GameStagesTest extends PluginTest {
    @Test
    void promptStageTakesCleanedChatAsThePromptWithoutBroadcastingIt() {
        game("Alice", "Bob");
        // Dave joined after the start, so his chat is broadcast as usual; a blank prompt is
        // refused, runs of spaces and tabs shrink to one space, a second message is refused, and
        // Bob's 150 characters are cut to 140.
        String out = run("join Dave", "Dave chat hi", "Alice chat   ", "Alice chat a  red\thouse", "Alice chat again",
                "Bob chat " + "x".repeat(150));
        has(out, "[Alice] <Dave> hi", "[Alice] Gartic Phone » Your prompt cannot be empty.", "Submitted: a red house",
                "You already submitted for this round.", "Submitted: " + "x".repeat(140) + "\n", "Build round 2 of 2");
        lacks(out, "<Alice>", "<Bob>");
        has(run("Alice chat done"), "[Bob] <Alice> done");
    }

    @Test
    void buildStageGivesFreshPlotsAndKeepsEditsAndFlowInsideThem() {
        game("Alice", "Bob");
        Bukkit.getWorld("gartic_void").getBlockAt(4100, 70, 1030).setType(STONE, false);
        has(run("Alice chat a", "Bob chat b", "who Alice"),
                "Alice: gartic_void 4104.00 65.00 1032.00 yaw 0.0 pitch 0.0, CREATIVE, border centre 4104.00 1032.00 size 18.00");
        assertEquals(AIR, type(4100, 70, 1030));
        assertEquals(GRASS_BLOCK, type(4096, 64, 1024));
        assertEquals(GRASS_BLOCK, type(4111, 64, 1039));
        assertEquals(AIR, type(4112, 64, 1039));
        // Allowed: Alice placing in her plot at y 65 and y 160, and water flowing to 4103 inside
        // it. Refused: x 4112 outside the plot, y 161, breaking the floor at y 64, Bob in Alice's
        // plot, flow out to 4112, and any edit after her /done.
        run("Alice place 4100 65 1030 STONE", "Alice place 4111 160 1039 STONE", "Alice place 4112 65 1030 STONE",
                "Alice place 4100 161 1030 STONE", "Alice break 4100 64 1030", "Bob place 4101 65 1030 STONE",
                "Alice place 4102 65 1030 WATER", "flow gartic_void 4102 65 1030 4103 65 1030",
                "flow gartic_void 4102 65 1030 4112 65 1030", "Alice /done", "Alice break 4100 65 1030");
        assertEquals(STONE, type(4100, 65, 1030));
        assertEquals(STONE, type(4111, 160, 1039));
        assertEquals(AIR, type(4112, 65, 1030));
        assertEquals(AIR, type(4100, 161, 1030));
        assertEquals(GRASS_BLOCK, type(4100, 64, 1030));
        assertEquals(AIR, type(4101, 65, 1030));
        assertEquals(WATER, type(4103, 65, 1030));
        assertEquals(AIR, type(4112, 65, 1030));
    }

    // Three players: Alice guesses album 1, whose build Carol made in her plot at x 7168..7183.
    @Test
    void guessStageShowsEachTheLatestBuildOfTheAlbumRotatedToThem() {
        game("Alice", "Bob", "Carol");
        String out = run("Alice chat a", "Bob chat b", "Carol chat c", "Carol place 7170 65 1026 STONE",
                "Alice /done", "Bob /done", "Carol /done", "who Alice");
        // In Location.setDirection yaw 315 faces +x and +z equally and a positive pitch looks
        // down: Alice stands 5.5 blocks outside both low edges of Carol's plot (7162.5 against
        // 7168, 1018.5 against 1024), above the floor, looking across it.
        has(out, "[Alice] title: Guess the build",
                "Alice: gartic_void 7162.50 69.00 1018.50 yaw 315.0 pitch 17.2, CREATIVE, border centre 7173.25 1029.25 size 27.50");
    }

    @Test
    void timeoutsFillMissingPromptsGuessesAndBuilds() {
        game("Alice", "Bob", "Carol");
        // Only Alice prompts within 30 seconds; Bob's missing prompt is filled blank, Alice is
        // given a blank prompt to build and Bob gets her 'a'.
        has(run("Alice chat a", "wait 30"), "[Bob] Gartic Phone » Time is up. A blank response was submitted.",
                "[Alice] Gartic Phone » Build: (No prompt submitted)", "[Bob] Gartic Phone » Build: a");
        // After the 300-second build limit Bob's build is submitted as it stands and the guess
        // stage begins.
        has(run("Alice /done", "wait 300"), "[Bob] Gartic Phone » Time is up. Your current build was submitted.",
                "[Alice] title: Guess the build");
        has(run("wait 30", "wait 200"), "Bob prompted: (No guess submitted)", "Build 1 by Carol for: (No prompt submitted)",
                "thanks for playing!");
    }

    // Album 1 (Alice's) holds Bob's build, revealed at z -4096; album 2 holds Alice's, at z -4224.
    @Test
    void revealCopiesEachBuildWithItsEntitiesAndEndsInTheLobby() {
        game("Alice", "Bob");
        run("Alice chat house", "Bob chat tree", "Alice place 4100 65 1030 STONE", "spawn gartic_void pig 4100.5 66 1030.5",
                "Bob place 5124 65 1030 GLASS", "Alice /done");
        has(run("Bob /done", "wait 8", "who Alice"), "[Alice] title: Album 1/2", "Alice prompted: house",
                "[Bob] title: Built by Bob | house", "Build 1 by Bob for: house",
                "Alice: gartic_void 2044.50 69.00 -4097.50", "border centre 2054.00 -4089.00 size 32.00");
        has(run("wait 32", "who Alice", "Alice /gstart"), "Build 1 by Alice for: tree", "thanks for playing!",
                "Alice: gartic_void 0.50 65.00 0.50 yaw 0.0 pitch 0.0, CREATIVE, border none, can't see []",
                "Game started with 2 players!");
        // Copies keep each block's offset in its plot: Bob's glass at 5124, 1030 lies 4 and 6 from
        // his corner 5120, 1024, so it lands at 2048 + 4, -4096 + 6; album 2 starts at z -4224,
        // putting Alice's stone at -4218.
        assertEquals(GLASS, type(2052, 65, -4090));
        assertEquals(GRASS_BLOCK, type(2048, 64, -4096));
        assertEquals(STONE, type(2052, 65, -4218));
        // The original pig is still in the plot, so the reveal adds a copy rather than moving it.
        has(run("entities gartic_void"), "PIG at gartic_void 4100.50 66.00 1030.50", "PIG at gartic_void 2052.50 66.00 -4217.50");
    }

    @Test
    void actionBarShowsEachStageOnceASecond() {
        lacks(run("join Alice", "wait 2"), "action bar");
        game("Alice", "Bob");
        String out = run("Alice chat a", "wait 3");
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts every
        // occurrence: three seconds give exactly three bars.
        assertEquals(3, out.split("\\[Alice] action bar: Submitted • waiting for 1 other player\\(s\\) • ", -1).length - 1);
        assertEquals(3, out.split("\\[Bob] action bar: Type your prompt in chat • ", -1).length - 1);
        has(run("Bob chat b", "wait 1"), "[Bob] action bar: 5:00 • /done to submit • 2 player(s) not ready");
        has(run("Alice /done", "Bob /done", "wait 1"), "[Alice] action bar: Album reveal • 1/6");
    }

    @Test
    void everyPlayerWorksOnEveryAlbumOnce() {
        String[] names = {"Alice", "Bob", "Carol", "Dave"};
        game(names);
        String out = "";
        // out keeps only the latest run, ending with the last /done, which starts the reveal; with
        // the 200-second wait it holds all four albums.
        for (String stage : new String[] {"chat p-%s", "/done", "chat g-%s", "/done"}) {
            for (String name : names) out = run(name + " " + stage.formatted(name));
        }
        String[] albums = (out + run("wait 200")).split("\\[MelvoTec] Album ");
        assertEquals(5, albums.length);
        // Captures the name in 'X prompted' and 'Build N by X for' lines, so each album must show
        // four different contributors.
        Pattern author = Pattern.compile("\\[MelvoTec] (?:Build \\d by )?(\\w+) (?:prompted|for)");
        for (int album = 1; album <= 4; album++) {
            has(albums[album], names[album - 1] + " prompted: p-" + names[album - 1]);
            assertEquals(4, author.matcher(albums[album]).results().map(match -> match.group(1)).collect(Collectors.toSet()).size(), albums[album]);
        }
    }
}
