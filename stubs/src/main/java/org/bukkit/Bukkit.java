// Stand-in for the game server's static entry point: it hands on to the one running Server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	/**
	 * Replaces any earlier server, whereas the library's setServer refuses a second one.
	 */
	static void setServer(Server running) { server = running; }
	public static Server getServer() { return server; }
	public static Player getPlayer(String name) { return server.getPlayer(name); }
	public static World getWorld(String name) { return server.getWorld(name); }
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
	public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
	public static Inventory createInventory(Object holder, int size, String title) { return server.createInventory(holder, size, title); }
}
