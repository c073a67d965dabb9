// Stand-in for the game server's objective: a title and its lines in the order they were made.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class Objective {
	private String displayName;
	private DisplaySlot displaySlot;
	private final Map<String, Score> scores = new LinkedHashMap<String, Score>();

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public DisplaySlot getDisplaySlot() { return displaySlot; }
	public void setDisplaySlot(DisplaySlot displaySlot) { this.displaySlot = displaySlot; }

	public Score getScore(OfflinePlayer entry) {
		return scores.computeIfAbsent(entry.getName(), name -> new Score());
	}

	/** Each line's text and number, for showing the sidebar. */
	public Map<String, Score> getEntries() {
		return scores;
	}
}
