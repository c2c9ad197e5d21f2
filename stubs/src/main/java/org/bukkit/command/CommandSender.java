// Stand-in for Paper's CommandSender: players and the console.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);

    default void sendMessage(String message) {
        sendMessage(Component.text(message));
    }
}
