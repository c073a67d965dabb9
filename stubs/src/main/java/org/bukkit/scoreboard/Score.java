// Stand-in for the game server's score: one sidebar line's number.
package org.bukkit.scoreboard;

public class Score {
	private int score;

	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }
}
