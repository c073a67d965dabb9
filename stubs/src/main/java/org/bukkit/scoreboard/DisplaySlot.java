// Stand-in for the game server's scoreboard display slots.
package org.bukkit.scoreboard;

public enum DisplaySlot {
	SIDEBAR
}
