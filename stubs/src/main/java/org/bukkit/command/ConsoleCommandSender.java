// Stand-in for the game server's console: it holds every permission and prints what it is told.
package org.bukkit.command;

import java.io.PrintStream;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
	private final PrintStream out;

	public ConsoleCommandSender(PrintStream out) {
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println("[console] " + ChatColor.stripColor(message));
	}

	public boolean hasPermission(String node) { return true; }
	public String getName() { return "CONSOLE"; }
}
