// Stand-in for the game server's plugin command: its aliases from plugin.yml.
package org.bukkit.command;

import java.util.List;

public class Command {
	private final List<String> aliases;

	public Command(List<String> aliases) {
		this.aliases = aliases;
	}

	public List<String> getAliases() { return aliases; }
}
