/*
 * Lets a player submit their build with /done: senders that are not players get a refusal here,
 * and a player is handed to GameManager.submitBuild for everything else.
 */
package dev.melvotec.command;

import dev.melvotec.game.GameManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /done submits the sender's build.
 */
public final class DoneCommand implements CommandExecutor {
    private final GameManager gameManager;

    public DoneCommand(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can submit a build.");
            // Returning true after the refusal too keeps Bukkit from printing the command's usage
            // text from plugin.yml.
            return true;
        }
        gameManager.submitBuild(player);
        return true;
    }
}
