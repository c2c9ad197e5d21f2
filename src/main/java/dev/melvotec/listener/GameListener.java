package dev.melvotec.listener;

import dev.melvotec.MelvoTecPlugin;
import dev.melvotec.game.GameManager;
import dev.melvotec.game.GamePhase;
import dev.melvotec.world.VoidWorld;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Hands each player and block event on to the game.
 */
public final class GameListener implements Listener {
    private final MelvoTecPlugin plugin;
    private final GameManager gameManager;

    /**
     * The game world is checked through GameManager.isGameWorld, which reads the same VoidWorld.
     */
    public GameListener(MelvoTecPlugin plugin, GameManager gameManager, VoidWorld voidWorld) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }

    /**
     * Chat arrives off the main thread, while capturePrompt changes the game and teleports players,
     * so the prompt is handed to the main thread. A participant's prompt is never broadcast; all
     * other chat is left as it is.
     */
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (gameManager.phase() != GamePhase.PROMPT || !gameManager.isParticipant(player.getUniqueId())) return;
        event.setCancelled(true);
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());
        Bukkit.getScheduler().runTask(plugin, () -> gameManager.capturePrompt(player, text));
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        refuseEdit(event, event.getPlayer(), event.getBlock());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        refuseEdit(event, event.getPlayer(), event.getBlock());
    }

    // Outside the game world blocks are left to the server.
    private void refuseEdit(Cancellable event, Player player, Block block) {
        if (gameManager.isGameWorld(block.getWorld()) && !gameManager.canEdit(player, block.getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onFlow(BlockFromToEvent event) {
        if (gameManager.isGameWorld(event.getBlock().getWorld())
                && !gameManager.canFlow(event.getBlock().getLocation(), event.getToBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        gameManager.rescueIfBelowFloor(event.getPlayer(), event.getTo());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        gameManager.sendToLobby(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        gameManager.handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        event.setRespawnLocation(gameManager.respawnLocation(event.getPlayer()));
    }
}
