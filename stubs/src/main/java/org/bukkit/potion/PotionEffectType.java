// Stand-in for the game server's potion effect types.
package org.bukkit.potion;

public class PotionEffectType {
	private final String name;

	public PotionEffectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
