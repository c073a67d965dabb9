// Stand-in for the game server's sounds.
package org.bukkit;

public enum Sound {
	LEVEL_UP, ENDERDRAGON_DEATH, EXPLODE, NOTE_PLING
}
