// Stand-in for the game server's repeating task, which may cancel itself from inside run().
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitScheduler.Task task;

	public BukkitRunnable runTaskTimer(JavaPlugin plugin, long delay, long period) {
		task = Bukkit.getServer().getScheduler().schedule(this, delay, period);
		return this;
	}

	public void cancel() {
		if (task != null) {
			task.cancelled = true;
		}
	}
}
