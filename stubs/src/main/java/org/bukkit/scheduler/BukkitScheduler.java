// Stand-in for the game server's scheduler: tasks run on ticks, 20 a second, when the clock advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	static class Task {
		final Runnable runnable;
		final long period;
		long nextTick;
		boolean cancelled;

		Task(Runnable runnable, long nextTick, long period) {
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int taskIds;

	/** A delay of 0 runs on the next tick; a period of 0 or less runs once. */
	Task schedule(Runnable runnable, long delay, long period) {
		Task task = new Task(runnable, currentTick + Math.max(delay, 1), period);
		tasks.add(task);
		return task;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
		schedule(runnable, delay, 0);
		return ++taskIds;
	}

	/** Advances the clock one tick and runs the tasks that are due, in the order they were made. */
	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.cancelled || task.nextTick > currentTick) {
				continue;
			}
			task.runnable.run();
			if (task.period > 0) {
				task.nextTick += task.period;
			} else {
				task.cancelled = true;
			}
		}
		tasks.removeIf(task -> task.cancelled);
	}
}
