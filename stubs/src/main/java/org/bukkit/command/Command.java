// Stand-in for the game server's plugin command: a name and its aliases from plugin.yml.
package org.bukkit.command;

import java.util.List;

public class Command {
	private final String name;
	private final List<String> aliases;

	public Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = aliases;
	}

	public String getName() { return name; }
	public List<String> getAliases() { return aliases; }
}
