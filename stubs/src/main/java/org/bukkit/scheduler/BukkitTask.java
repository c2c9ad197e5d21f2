// Stand-in for Paper's BukkitTask: one scheduled task of the stand-in scheduler.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable runnable;
    final long period;
    final long order;
    long due;
    boolean cancelled;

    BukkitTask(Runnable runnable, long due, long period, long order) {
        this.runnable = runnable;
        this.due = due;
        this.period = period;
        this.order = order;
    }

    public void cancel() {
        cancelled = true;
    }
}
