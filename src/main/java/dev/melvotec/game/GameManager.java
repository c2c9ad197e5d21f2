/*
 * Runs a Gartic-Phone-style party game on a Bukkit server. startGame snapshots the online players
 * as participants, giving each a slot and an album. The game then alternates chat prompt stages,
 * fed through capturePrompt, with build stages on VoidWorld plots ended by submitBuild, and after
 * as many stages as there are participants it plays a timed reveal of every album. The shared
 * ready set and the single phaseTask drive progress: a stage ends when every participant is ready
 * or when its once-per-second countdown reaches zero and fills in the missing entries. Which album
 * a player writes to comes from Rotation.albumForPlayer with slot, stage and participant count,
 * and resetToLobby wipes the per-game state again.
 */
package dev.melvotec.game;

import dev.melvotec.MelvoTecPlugin;
import dev.melvotec.world.VoidWorld;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class GameManager {
    private static final Component PREFIX = Component.text("Gartic Phone ", NamedTextColor.AQUA)
            .append(Component.text("» ", NamedTextColor.DARK_GRAY));

    private final MelvoTecPlugin plugin;
    private final VoidWorld voidWorld;
    /**
     * Order is fixed at game start and matches the slot numbers in slots.
     */
    private final List<Participant> participants = new ArrayList<>();
    /**
     * Maps each participant to its index in participants and in albums; isParticipant checks only
     * this map's keys, so a player counts as a participant exactly while listed here.
     */
    private final Map<UUID, Integer> slots = new HashMap<>();
    /**
     * Album at index i was created for the player in slot i; albumFor picks which album a player
     * fills in each stage.
     */
    private final List<Album> albums = new ArrayList<>();
    /**
     * Participants who have submitted in the current stage; several callers rely on add returning
     * false to spot duplicates or to pick out the ones still missing.
     */
    private final Set<UUID> ready = new HashSet<>();
    /**
     * Build plot per participant for the current build stage only; every stage start clears it, so
     * it is empty during prompt and reveal stages.
     */
    private final Map<UUID, Plot> activePlots = new HashMap<>();
    /**
     * Keyed by object identity, so two build entries that compare equal still get separate reveal
     * plots; filled lazily while the reveal runs.
     */
    private final Map<Album.BuildEntry, Plot> revealPlots = new IdentityHashMap<>();
    /**
     * Last destination handed to teleportSafely for each player, used by rescueIfBelowFloor.
     */
    private final Map<UUID, Location> rescueLocations = new HashMap<>();

    private GamePhase phase = GamePhase.LOBBY;
    /**
     * Zero-based stage counter; stage 0 and every even stage collect text, odd stages are builds.
     */
    private int stage;
    private int promptSecondsLeft;
    private int buildSecondsLeft;
    private long session;
    /**
     * The single countdown or reveal timer for the current phase; every reschedule goes through
     * cancelPhaseTask first so two timers never run together.
     */
    private BukkitTask phaseTask;
    private BukkitTask uiTask;
    /**
     * Reveal script built at reveal start; revealIndex points at the next step to run, so it also
     * equals the number of steps already shown.
     */
    private List<RevealStep> revealSteps = List.of();
    private int revealIndex;

    public GameManager(MelvoTecPlugin plugin, VoidWorld voidWorld) {
        this.plugin = plugin;
        this.voidWorld = voidWorld;
    }

    /**
     * Runs updateActionBars at once and then every 20 ticks (one second); the task is kept so
     * shutdown can cancel it.
     */
    public void startUiTask() {
        this.uiTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateActionBars, 0L, 20L);
    }

    public void startGame(CommandSender sender) {
        if (isRunning()) {
            sender.sendMessage("A Gartic Phone game is already running.");
            return;
        }
        // Copy of the online players whose order fixes each player's slot.
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // A configured minimum below 1 is raised to 1, so a value of 0 still needs one player.
        int minimum = Math.max(1, plugin.getConfig().getInt("minimum-players", 2));
        if (online.size() < minimum) {
            sender.sendMessage("At least " + minimum + " players are required to start.");
            return;
        }

        // Every per-game collection is emptied so nothing left over from an earlier game reaches
        // the new one.
        participants.clear();
        slots.clear();
        albums.clear();
        ready.clear();
        activePlots.clear();
        revealPlots.clear();
        rescueLocations.clear();
        stage = 0;
        session = nextSession();

        // The loop index becomes the slot, and the album added at the same index belongs to this
        // player.
        for (int index = 0; index < online.size(); index++) {
            Player player = online.get(index);
            participants.add(new Participant(player.getUniqueId(), player.getName()));
            slots.put(player.getUniqueId(), index);
            albums.add(new Album(player.getUniqueId(), player.getName()));
            preparePlayer(player);
        }
        // Participants stay invisible to each other until the reveal or a reset calls
        // showParticipants.
        hideParticipants();
        announce(Component.text("Game started with " + participants.size() + " players!", NamedTextColor.GREEN));
        beginPromptStage();
    }

    /**
     * Reads a stored counter, restarts it at 1 when it is outside 1..1000, stores the next value
     * and saves the config so it persists across restarts. Example: stored 1000 returns 1000 and
     * stores 1001; the next call sees 1001, returns 1 and stores 2.
     */
    private long nextSession() {
        long next = plugin.getConfig().getLong("internal-next-session", 1L);
        if (next < 1L || next > 1_000L) next = 1L;
        plugin.getConfig().set("internal-next-session", next + 1L);
        plugin.saveConfig();
        return next;
    }

    private void preparePlayer(Player player) {
        player.setGameMode(GameMode.CREATIVE);
        player.setFlying(false);
        player.setAllowFlight(true);
        player.getInventory().clear();
        player.setFireTicks(0);
        player.setFoodLevel(20);
        player.setHealth(player.getMaxHealth());
        teleportSafely(player, voidWorld.lobbyLocation());
        clearBorder(player);
    }

    /**
     * Serves both the opening prompt at stage 0 and the later guess stages; guesses are stored
     * through the same addPrompt path as prompts.
     */
    private void beginPromptStage() {
        phase = GamePhase.PROMPT;
        ready.clear();
        activePlots.clear();
        promptSecondsLeft = Math.max(1, plugin.getConfig().getInt("prompt-seconds", 30));
        forEachOnlineParticipant(player -> {
            if (stage == 0) {
                teleportSafely(player, voidWorld.lobbyLocation());
                clearBorder(player);
                showTitle(player, "Write a prompt", "Type it in chat — " + promptSecondsLeft + " seconds", NamedTextColor.AQUA);
                message(player, Component.text("Type an opening build prompt in chat.", NamedTextColor.YELLOW));
            } else {
                // For a guess stage, this player's album for the current stage is the one whose
                // latest build they must describe.
                Album album = albumFor(player.getUniqueId());
                Plot plot = album.latestBuild().plot();
                Location view = plot.observationLocation();
                teleportSafely(player, view);
                // Keeps the guesser inside a square around that build and the viewpoint.
                applyViewBorder(player, plot, view);
                showTitle(player, "Guess the build", "Type your guess in chat", NamedTextColor.GOLD);
                message(player, Component.text("Describe the build you see. Your chat message is your guess.", NamedTextColor.YELLOW));
            }
        });
        cancelPhaseTask();
        // First tick comes after one second; at zero finishMissingPrompts cancels this timer, so
        // it fires only once at the end.
        phaseTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            promptSecondsLeft--;
            if (promptSecondsLeft <= 0) finishMissingPrompts();
        }, 20L, 20L);
    }

    /**
     * Returns false only when the game is not collecting text or the sender is no participant,
     * meaning the chat message was not handled here; rejected or duplicate submissions still
     * return true.
     */
    public boolean capturePrompt(Player player, String rawText) {
        if (phase != GamePhase.PROMPT || !isParticipant(player.getUniqueId())) return false;
        if (ready.contains(player.getUniqueId())) {
            message(player, Component.text("You already submitted for this round.", NamedTextColor.RED));
            return true;
        }
        String text = cleanPrompt(rawText);
        if (text.isBlank()) {
            message(player, Component.text("Your prompt cannot be empty.", NamedTextColor.RED));
            return true;
        }
        // Uses the same albumFor lookup as beginPromptStage within the same stage, so a guess
        // lands in the album whose build the player was shown.
        Album album = albumFor(player.getUniqueId());
        album.addPrompt(player.getUniqueId(), player.getName(), text);
        ready.add(player.getUniqueId());
        message(player, Component.text("Submitted: ", NamedTextColor.GREEN)
                .append(Component.text(text, NamedTextColor.WHITE)));
        // The last submission advances the game immediately instead of waiting for the countdown.
        checkStageComplete();
        return true;
    }

    /**
     * Runs of CR, LF and tab become a space, the text is trimmed, repeated spaces collapse, and
     * the result is cut to the configured length clamped to 16..256. Example: "  a\n\nb   c "
     * becomes "  a b   c ", then "a b   c", then "a b c".
     */
    private String cleanPrompt(String text) {
        String clean = text.replaceAll("[\\r\\n\\t]+", " ").trim().replaceAll(" {2,}", " ");
        int maximumLength = Math.clamp(plugin.getConfig().getInt("maximum-prompt-length", 140), 16, 256);
        return clean.length() > maximumLength ? clean.substring(0, maximumLength) : clean;
    }

    /**
     * Stops the countdown first so the repeating timer cannot enter again with a negative count.
     * ready.add both marks and selects the participants who had not submitted, and each gets a
     * placeholder text that differs between the opening stage and guess stages.
     */
    private void finishMissingPrompts() {
        cancelPhaseTask();
        for (Participant participant : participants) {
            if (!ready.add(participant.id())) continue;
            Album album = albumFor(participant.id());
            String fallback = stage == 0 ? "(No prompt submitted)" : "(No guess submitted)";
            album.addPrompt(participant.id(), participant.name(), fallback);
            Player player = Bukkit.getPlayer(participant.id());
            if (player != null) message(player, Component.text("Time is up. A blank response was submitted.", NamedTextColor.RED));
        }
        advanceStage();
    }

    /**
     * Each online participant gets a fresh plot derived from session, stage, slot and participant
     * count; offline participants are skipped and get no activePlots entry.
     */
    private void beginBuildStage() {
        phase = GamePhase.BUILD;
        ready.clear();
        activePlots.clear();
        buildSecondsLeft = Math.max(1, plugin.getConfig().getInt("build-seconds", 300));

        for (Participant participant : participants) {
            Player player = Bukkit.getPlayer(participant.id());
            if (player == null) continue;
            int slot = slots.get(participant.id());
            Plot plot = voidWorld.createPlot(session, stage, slot, participants.size());
            activePlots.put(participant.id(), plot);
            teleportSafely(player, plot.spawn());
            // Margin comes from config clamped to 0..16 blocks, default 1.
            applyPlotBorder(player, plot, configuredDouble("plot-border-margin", 1.0, 0.0, 16.0));
            player.setGameMode(GameMode.CREATIVE);

            // The album this player fills in this stage supplies the prompt they must build.
            String prompt = albumFor(participant.id()).latestPrompt().text();
            showTitle(player, "Build this prompt", shortened(prompt, 64), NamedTextColor.GREEN);
            message(player, Component.text("Build: ", NamedTextColor.YELLOW)
                    .append(Component.text(prompt, NamedTextColor.WHITE)));
            message(player, Component.text("You have " + formattedTime(buildSecondsLeft)
                    + ". Use /done when finished.", NamedTextColor.GRAY));
        }
        announce(Component.text("Build round " + (stage + 1) + " of " + participants.size() + " has begun.", NamedTextColor.GREEN));
        cancelPhaseTask();
        // Same once-per-second countdown pattern as the prompt stage, ending in
        // finishMissingBuilds.
        phaseTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            buildSecondsLeft--;
            if (buildSecondsLeft <= 0) finishMissingBuilds();
        }, 20L, 20L);
    }

    /**
     * Once the player is in ready, canEdit refuses them, which is what locks the plot after
     * submission.
     */
    public void submitBuild(Player player) {
        if (phase != GamePhase.BUILD || !isParticipant(player.getUniqueId())) {
            message(player, Component.text("You do not have a build to submit right now.", NamedTextColor.RED));
            return;
        }
        if (!ready.add(player.getUniqueId())) {
            message(player, Component.text("Your build is already submitted.", NamedTextColor.RED));
            return;
        }
        // Records the plot object assigned at stage start, not a copy of its blocks.
        Plot plot = activePlots.get(player.getUniqueId());
        albumFor(player.getUniqueId()).addBuild(player.getUniqueId(), player.getName(), plot);
        message(player, Component.text("Build submitted! You can no longer edit it.", NamedTextColor.GREEN));
        checkStageComplete();
    }

    /**
     * Submits the plot of every participant who had not used /done, in whatever state it is in,
     * then advances.
     */
    private void finishMissingBuilds() {
        cancelPhaseTask();
        for (Participant participant : participants) {
            if (!ready.add(participant.id())) continue;
            Plot plot = activePlots.get(participant.id());
            albumFor(participant.id()).addBuild(participant.id(), participant.name(), plot);
            Player player = Bukkit.getPlayer(participant.id());
            if (player != null) message(player, Component.text("Time is up. Your current build was submitted.", NamedTextColor.RED));
        }
        advanceStage();
    }

    /**
     * ready only ever holds participant ids, so equal sizes mean every participant has submitted.
     */
    private void checkStageComplete() {
        if (ready.size() < participants.size()) return;
        cancelPhaseTask();
        advanceStage();
    }

    /**
     * With n participants the game runs stages 0..n-1, then the reveal. Example: 3 players play
     * prompt, build, guess, then reveal; 4 players play prompt, build, guess, build; a single
     * player goes straight from the opening prompt to the reveal.
     */
    private void advanceStage() {
        if (stage + 1 >= participants.size()) {
            beginReveal();
            return;
        }
        stage++;
        announce(Component.text("Everyone is ready — moving to stage " + (stage + 1) + " of " + participants.size() + ".", NamedTextColor.AQUA));
        // Odd stages are builds, even stages are guesses written in chat.
        if (stage % 2 == 1) {
            beginBuildStage();
        } else {
            beginPromptStage();
        }
    }

    /**
     * Leaving BUILD makes canEdit and canFlow refuse everything for the rest of the game.
     */
    private void beginReveal() {
        phase = GamePhase.REVEAL;
        ready.clear();
        activePlots.clear();
        revealPlots.clear();
        cancelPhaseTask();
        showParticipants();
        revealSteps = buildRevealSteps();
        revealIndex = 0;
        announce(Component.text("All albums are complete! The reveal is starting.", NamedTextColor.LIGHT_PURPLE));
        runNextRevealStep();
    }

    /**
     * Each album yields a header step with a null entry followed by one step per entry in album
     * order, with 1-based album numbers. Example: 2 albums of 3 entries give 8 steps.
     */
    private List<RevealStep> buildRevealSteps() {
        List<RevealStep> steps = new ArrayList<>();
        for (int albumIndex = 0; albumIndex < albums.size(); albumIndex++) {
            Album album = albums.get(albumIndex);
            steps.add(RevealStep.albumStart(albumIndex + 1, albums.size(), album));
            for (Album.Entry entry : album.entries()) {
                steps.add(new RevealStep(albumIndex + 1, albums.size(), album, entry));
            }
        }
        return steps;
    }

    /**
     * Shows one step and schedules itself again after that step's delay; once the phase is no
     * longer REVEAL the chain ends.
     */
    private void runNextRevealStep() {
        if (phase != GamePhase.REVEAL) return;
        if (revealIndex >= revealSteps.size()) {
            finishGame();
            return;
        }
        // Index moves before the step is shown, so the action bar counts steps already started.
        RevealStep step = revealSteps.get(revealIndex++);
        int delaySeconds;
        if (step.entry() == null) {
            forEachOnlineParticipant(player -> {
                teleportSafely(player, voidWorld.lobbyLocation());
                clearBorder(player);
                showTitle(player, "Album " + step.albumNumber() + "/" + step.albumCount(), "A new anonymous chain", NamedTextColor.LIGHT_PURPLE);
            });
            announce(Component.text("Album " + step.albumNumber() + " of " + step.albumCount(), NamedTextColor.LIGHT_PURPLE));
            // The header, prompt and build steps each have a minimum delay of 1, 2 and 3 seconds
            // that config cannot undercut.
            delaySeconds = Math.max(1, plugin.getConfig().getInt("reveal-album-seconds", 3));
        } else if (step.entry() instanceof Album.PromptEntry prompt) {
            forEachOnlineParticipant(player -> showTitle(player, "Prompt by " + prompt.authorName(), shortened(prompt.text(), 64), NamedTextColor.AQUA));
            announce(Component.text(prompt.authorName() + " prompted: ", NamedTextColor.AQUA)
                    .append(Component.text(prompt.text(), NamedTextColor.WHITE)));
            delaySeconds = Math.max(2, plugin.getConfig().getInt("reveal-prompt-seconds", 5));
        } else {
            Album.BuildEntry build = (Album.BuildEntry) step.entry();
            // The 1-based position of this build among the album's builds, used zero-based with
            // the album index to place the reveal plot.
            int buildNumber = buildNumber(step.album(), build);
            Album.PromptEntry sourcePrompt = promptForBuild(step.album(), build);
            // Creates each entry's reveal plot once; applyRevealBorder reads it back from
            // revealPlots, so this must come first.
            Plot revealPlot = revealPlots.computeIfAbsent(build, ignored -> voidWorld.createRevealPlot(session, step.albumNumber() - 1, buildNumber - 1, build.plot()));
            Location view = revealPlot.observationLocation();
            forEachOnlineParticipant(player -> {
                teleportSafely(player, view);
                applyRevealBorder(player, step.album(), build);
                showTitle(player, "Built by " + build.authorName(), shortened(sourcePrompt.text(), 64), NamedTextColor.GREEN);
            });
            announce(Component.text("Build " + buildNumber + " by " + build.authorName() + " for: ", NamedTextColor.GREEN)
                    .append(Component.text(sourcePrompt.text(), NamedTextColor.WHITE)));
            delaySeconds = Math.max(3, plugin.getConfig().getInt("reveal-build-seconds", 12));
        }
        // Seconds become ticks, e.g. the default 12 seconds for a build is 240 ticks; stored as
        // phaseTask so a stop can cancel it.
        phaseTask = Bukkit.getScheduler().runTaskLater(plugin, this::runNextRevealStep, delaySeconds * 20L);
    }

    private void finishGame() {
        announce(Component.text("That is every album — thanks for playing!", NamedTextColor.GOLD));
        resetToLobby();
    }

    /**
     * Does nothing while in the lobby.
     */
    public void stopGame(String reason) {
        if (!isRunning()) return;
        announce(Component.text(reason, NamedTextColor.RED));
        resetToLobby();
    }

    /**
     * Players are moved back before participants is cleared, because forEachOnlineParticipant
     * walks that list and would find nobody afterwards.
     */
    private void resetToLobby() {
        cancelPhaseTask();
        showParticipants();
        forEachOnlineParticipant(player -> {
            teleportSafely(player, voidWorld.lobbyLocation());
            player.setGameMode(GameMode.CREATIVE);
            clearBorder(player);
            player.sendActionBar(Component.empty());
        });
        // Setting LOBBY makes isRunning false, which also stops the action bar updates.
        phase = GamePhase.LOBBY;
        participants.clear();
        slots.clear();
        ready.clear();
        activePlots.clear();
        revealPlots.clear();
        albums.clear();
        revealSteps = List.of();
    }

    /**
     * Cancels both timers and restores visibility and borders without clearing game state.
     */
    public void shutdown() {
        cancelPhaseTask();
        if (uiTask != null) uiTask.cancel();
        showParticipants();
        forEachOnlineParticipant(this::clearBorder);
    }

    /**
     * Any participant leaving stops the game for everyone.
     */
    public void handleQuit(Player player) {
        if (!isParticipant(player.getUniqueId()) || !isRunning()) return;
        stopGame(player.getName() + " left, so the game was stopped.");
    }

    /**
     * A non-participant arriving mid-game is hidden in both directions from every online
     * participant until showParticipants runs.
     */
    public void sendToLobby(Player player) {
        player.setGameMode(GameMode.CREATIVE);
        teleportSafely(player, voidWorld.lobbyLocation());
        clearBorder(player);
        if (isRunning() && !isParticipant(player.getUniqueId())) {
            for (Participant participant : participants) {
                Player active = Bukkit.getPlayer(participant.id());
                if (active != null) {
                    active.hidePlayer(plugin, player);
                    player.hidePlayer(plugin, active);
                }
            }
            message(player, Component.text("A game is already running. You can join the next one.", NamedTextColor.YELLOW));
        }
    }

    /**
     * True only in a build stage, before this player submits, and inside their own plot as judged
     * by Plot.canBuildAt.
     */
    public boolean canEdit(Player player, Location location) {
        if (phase != GamePhase.BUILD || ready.contains(player.getUniqueId())) return false;
        Plot plot = activePlots.get(player.getUniqueId());
        return plot != null && plot.canBuildAt(location);
    }

    /**
     * Allows a flow only when both ends lie in the same active plot; any flow across plots or
     * outside them is refused.
     */
    public boolean canFlow(Location from, Location to) {
        if (phase != GamePhase.BUILD) return false;
        for (Plot plot : activePlots.values()) {
            if (plot.canBuildAt(from) && plot.canBuildAt(to)) return true;
        }
        return false;
    }

    /**
     * Only acts in the game world below VoidWorld.FLOOR_Y. Sends the player to the last
     * teleportSafely destination or the lobby, clearing fall distance and velocity; it calls
     * teleport directly so the stored rescue point stays unchanged.
     */
    public void rescueIfBelowFloor(Player player, Location destination) {
        if (!isGameWorld(destination.getWorld()) || destination.getY() >= VoidWorld.FLOOR_Y) return;
        Location rescue = rescueLocations.getOrDefault(player.getUniqueId(), voidWorld.lobbyLocation());
        player.setFallDistance(0.0F);
        player.setVelocity(new Vector());
        player.teleport(rescue);
    }

    public boolean isGameWorld(World world) {
        return voidWorld.world().equals(world);
    }

    public boolean isRunning() {
        return phase != GamePhase.LOBBY;
    }

    public boolean isParticipant(UUID playerId) {
        return slots.containsKey(playerId);
    }

    public GamePhase phase() {
        return phase;
    }

    /**
     * Plot spawn during a build stage for a player with a plot; lobby otherwise, since activePlots
     * is empty outside build stages.
     */
    public Location respawnLocation(Player player) {
        Plot plot = activePlots.get(player.getUniqueId());
        return isRunning() && plot != null ? plot.spawn() : voidWorld.lobbyLocation();
    }

    /**
     * Result depends on the current stage, so callers must look up albums before advanceStage
     * changes it; the id must be in slots or unboxing the null slot fails.
     */
    private Album albumFor(UUID playerId) {
        int slot = slots.get(playerId);
        return albums.get(Rotation.albumForPlayer(slot, stage, participants.size()));
    }

    private void updateActionBars() {
        if (!isRunning()) return;
        // Counts every participant not yet ready, online or not. Example: 5 participants with 2
        // ready shows 3, and a ready viewer is not among those 3.
        int remaining = participants.size() - ready.size();
        forEachOnlineParticipant(player -> {
            Component bar;
            if (phase == GamePhase.PROMPT) {
                if (ready.contains(player.getUniqueId())) {
                    bar = Component.text("Submitted • waiting for " + remaining + " other player(s) • " + promptSecondsLeft + "s", NamedTextColor.GREEN);
                } else {
                    bar = Component.text("Type your prompt in chat • " + promptSecondsLeft + "s • " + remaining + " not ready", NamedTextColor.YELLOW);
                }
            } else if (phase == GamePhase.BUILD) {
                if (ready.contains(player.getUniqueId())) {
                    bar = Component.text("Build submitted • waiting for " + remaining + " other player(s) • " + formattedTime(buildSecondsLeft), NamedTextColor.GREEN);
                } else {
                    bar = Component.text(formattedTime(buildSecondsLeft) + " • /done to submit • " + remaining + " player(s) not ready", NamedTextColor.AQUA);
                }
            } else {
                bar = Component.text("Album reveal • " + revealIndex + "/" + revealSteps.size(), NamedTextColor.LIGHT_PURPLE);
            }
            player.sendActionBar(bar);
        });
    }

    /**
     * Every online participant hides every other one, one call per ordered pair.
     */
    private void hideParticipants() {
        forEachOnlineParticipant(one -> forEachOnlineParticipant(two -> {
            if (!one.equals(two)) one.hidePlayer(plugin, two);
        }));
    }

    /**
     * Makes every online player visible to every other, which also undoes the hiding done in
     * sendToLobby.
     */
    private void showParticipants() {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            for (Player target : Bukkit.getOnlinePlayers()) viewer.showPlayer(plugin, target);
        }
    }

    /**
     * Walks a copy so the loop is unaffected by changes to participants while the action runs;
     * offline participants are skipped.
     */
    private void forEachOnlineParticipant(Consumer<Player> action) {
        for (Participant participant : List.copyOf(participants)) {
            Player player = Bukkit.getPlayer(participant.id());
            if (player != null) action.accept(player);
        }
    }

    /**
     * Per-player border centred on the plot, with edges margin blocks beyond it. Example: minX
     * 100, size 32, margin 1 gives centre x 116 and width 34, edges at 99 and 133. Zero warning
     * distance and zero damage make it a pure barrier.
     */
    private void applyPlotBorder(Player player, Plot plot, double margin) {
        WorldBorder border = Bukkit.createWorldBorder();
        border.setCenter(plot.minX() + plot.size() / 2.0, plot.minZ() + plot.size() / 2.0);
        border.setSize(plot.size() + margin * 2.0);
        border.setWarningDistance(0);
        border.setDamageAmount(0.0);
        player.setWorldBorder(border);
    }

    /**
     * Square border around both the plot and the viewpoint plus a margin; maxX + 1 reaches the far
     * edge of the last block, and the larger span is used because borders are square. Example:
     * plot x 0..15, view x -10, margin 3 gives x -13..19, a 32-block span.
     */
    private void applyViewBorder(Player player, Plot plot, Location view) {
        double margin = configuredDouble("view-border-margin", 3.0, 0.0, 32.0);
        double minX = Math.min(plot.minX(), view.getX()) - margin;
        double maxX = Math.max(plot.maxX() + 1.0, view.getX()) + margin;
        double minZ = Math.min(plot.minZ(), view.getZ()) - margin;
        double maxZ = Math.max(plot.maxZ() + 1.0, view.getZ()) + margin;
        WorldBorder border = Bukkit.createWorldBorder();
        border.setCenter((minX + maxX) / 2.0, (minZ + maxZ) / 2.0);
        border.setSize(Math.max(maxX - minX, maxZ - minZ));
        border.setWarningDistance(0);
        border.setDamageAmount(0.0);
        player.setWorldBorder(border);
    }

    /**
     * Covers the reveal plots of this album's builds up to and including the current one, so
     * earlier builds stay reachable, plus the viewpoint and a margin. Builds without a reveal plot
     * yet are skipped, and the loop stops at the current build.
     */
    private void applyRevealBorder(Player player, Album album, Album.BuildEntry current) {
        Plot currentPlot = revealPlots.get(current);
        int minX = currentPlot.minX();
        int maxX = currentPlot.maxX();
        int minZ = currentPlot.minZ();
        int maxZ = currentPlot.maxZ();
        for (Album.Entry entry : album.entries()) {
            if (!(entry instanceof Album.BuildEntry build)) continue;
            Plot plot = revealPlots.get(build);
            if (plot != null) {
                minX = Math.min(minX, plot.minX());
                maxX = Math.max(maxX, plot.maxX());
                minZ = Math.min(minZ, plot.minZ());
                maxZ = Math.max(maxZ, plot.maxZ());
            }
            if (build == current) break;
        }
        Location view = currentPlot.observationLocation();
        minX = Math.min(minX, (int) Math.floor(view.getX()));
        maxX = Math.max(maxX, (int) Math.ceil(view.getX()));
        minZ = Math.min(minZ, (int) Math.floor(view.getZ()));
        maxZ = Math.max(maxZ, (int) Math.ceil(view.getZ()));
        double margin = configuredDouble("reveal-border-margin", 6.0, 0.0, 64.0);
        WorldBorder border = Bukkit.createWorldBorder();
        // Bounds are inclusive block coordinates, so + 1 reaches the far edge of the last block.
        border.setCenter((minX + maxX + 1) / 2.0, (minZ + maxZ + 1) / 2.0);
        border.setSize(Math.max(maxX - minX + 1, maxZ - minZ + 1) + margin * 2.0);
        border.setWarningDistance(0);
        border.setDamageAmount(0.0);
        player.setWorldBorder(border);
    }

    /**
     * 1-based position of the target among build entries, matched by identity; if it is absent the
     * total number of builds is returned.
     */
    private int buildNumber(Album album, Album.BuildEntry target) {
        int number = 0;
        for (Album.Entry entry : album.entries()) {
            if (entry instanceof Album.BuildEntry build) {
                number++;
                if (build == target) return number;
            }
        }
        return number;
    }

    /**
     * Returns the closest prompt before the target build; throws if no prompt precedes it.
     */
    private Album.PromptEntry promptForBuild(Album album, Album.BuildEntry target) {
        Album.PromptEntry latestPrompt = null;
        for (Album.Entry entry : album.entries()) {
            if (entry instanceof Album.PromptEntry prompt) {
                latestPrompt = prompt;
            } else if (entry == target && latestPrompt != null) {
                return latestPrompt;
            }
        }
        throw new IllegalStateException("Build has no preceding prompt");
    }

    /**
     * A null border removes the per-player border set by the apply methods.
     */
    private void clearBorder(Player player) {
        player.setWorldBorder(null);
    }

    /**
     * Stores a separate clone as the rescue point before teleporting, so later changes to either
     * location do not affect the other; falling speed and fall distance are cleared first.
     */
    private void teleportSafely(Player player, Location location) {
        Location destination = location.clone();
        rescueLocations.put(player.getUniqueId(), destination.clone());
        player.setFallDistance(0.0F);
        player.setVelocity(new Vector());
        player.teleport(destination);
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    private void cancelPhaseTask() {
        if (phaseTask != null) {
            phaseTask.cancel();
            phaseTask = null;
        }
    }

    /**
     * Console copy carries a text tag, while every online player, participant or not, gets the
     * prefixed message.
     */
    private void announce(Component component) {
        Bukkit.getConsoleSender().sendMessage(Component.text("[MelvoTec] ").append(component));
        for (Player player : Bukkit.getOnlinePlayers()) message(player, component);
    }

    private void message(Player player, Component component) {
        player.sendMessage(PREFIX.append(component));
    }

    /**
     * Fades in over 0.3 s, stays 3 s, fades out over 0.5 s.
     */
    private void showTitle(Player player, String title, String subtitle, NamedTextColor color) {
        player.showTitle(Title.title(
                Component.text(title, color),
                Component.text(subtitle, NamedTextColor.WHITE),
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(3), Duration.ofMillis(500))
        ));
    }

    /**
     * Cuts to max - 1 characters plus an ellipsis, keeping the total at max. Example: 70
     * characters with max 64 give 63 characters and "…".
     */
    private String shortened(String text, int max) {
        return text.length() <= max ? text : text.substring(0, max - 1) + "…";
    }

    private double configuredDouble(String path, double fallback, double minimum, double maximum) {
        return Math.clamp(plugin.getConfig().getDouble(path, fallback), minimum, maximum);
    }

    /**
     * Negative counts show as 0:00. Example: 75 gives "1:15" and 300 gives "5:00".
     */
    private String formattedTime(int totalSeconds) {
        int seconds = Math.max(0, totalSeconds);
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }

    /**
     * The name is captured at start so placeholder entries can be attributed even when the player
     * is offline.
     */
    private record Participant(UUID id, String name) {}

    /**
     * A null entry marks an album header step rather than a prompt or build.
     */
    private record RevealStep(int albumNumber, int albumCount, Album album, Album.Entry entry) {
        private static RevealStep albumStart(int number, int count, Album album) {
            return new RevealStep(number, count, album, null);
        }
    }
}
