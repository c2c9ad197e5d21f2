// Stand-in for Paper's scheduler: a clock of 20 ticks a second that moves only when the server
// ticks it. Tasks due now run when the server runs the due tasks, after each console line.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final PriorityQueue<BukkitTask> queue = new PriorityQueue<>(
            Comparator.<BukkitTask>comparingLong(task -> task.due).thenComparingLong(task -> task.order));
    private long tick;
    private long scheduled;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, 0L);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    // A period of 0 runs the task once.
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask created = new BukkitTask(task, tick + Math.max(0L, delay), period, scheduled++);
        queue.add(created);
        return created;
    }

    public void tick() {
        tick++;
        runDue();
    }

    public void runDue() {
        while (!queue.isEmpty() && queue.peek().due <= tick) {
            BukkitTask task = queue.poll();
            if (task.cancelled) continue;
            if (task.period > 0) {
                task.due += task.period;
                queue.add(task);
            }
            task.runnable.run();
        }
    }
}
