/*
 * Handles /gartic with a start, stop or status argument. start and stop first go through
 * permitted, which checks gartic.admin and tells the sender when it is missing, and only then call
 * GameManager; status reports GameManager's phase to any sender; anything else, including no
 * argument at all, prints the usage line. Tab completion offers the subcommands that match the
 * first argument.
 */
package dev.melvotec.command;

import dev.melvotec.game.GameManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /gartic start|stop|status. start and stop take the same gartic.admin check as /gstart and /gstop.
 */
public final class GarticCommand implements CommandExecutor, TabCompleter {
    private static final List<String> SUBCOMMANDS = List.of("start", "stop", "status");

    private final GameManager gameManager;

    public GarticCommand(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing with Locale.ROOT accepts START or Start without locale-specific case rules;
        // with no arguments the subcommand is the empty string, which falls through to the usage
        // branch.
        String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "start" -> {
                if (permitted(sender, "start")) gameManager.startGame(sender);
            }
            case "stop" -> {
                if (permitted(sender, "stop")) gameManager.stopGame("The game was stopped by " + sender.getName() + ".");
            }
            case "status" -> sender.sendMessage("Gartic Phone phase: " + gameManager.phase() + ".");
            // label is the name or alias the sender actually typed, so the usage line echoes it
            // back.
            default -> sender.sendMessage("Usage: /" + label + " <start|stop|status>");
        }
        return true;
    }

    private boolean permitted(CommandSender sender, String action) {
        if (sender.hasPermission("gartic.admin")) return true;
        sender.sendMessage("You do not have permission to " + action + " the game.");
        return false;
    }

    /**
     * Offers the subcommands that start with what is typed, for the first argument only.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String typed = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream().filter(subcommand -> subcommand.startsWith(typed)).toList();
    }
}
