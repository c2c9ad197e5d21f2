// Stand-in for Paper's Cancellable: the server leaves out the effect of a cancelled event.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
