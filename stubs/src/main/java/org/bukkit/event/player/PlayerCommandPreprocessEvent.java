// Stand-in for the game server's event for a typed command, fired before the command runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
	private final String message;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	/** The line as typed, slash included. */
	public String getMessage() {
		return message;
	}
}
