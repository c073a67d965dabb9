// Stand-in for the game server's vector.
package org.bukkit.util;

public class Vector {
	private double y;

	public Vector setY(double y) {
		this.y = y;
		return this;
	}
}
