// Stand-in for the game server's potion effect.
package org.bukkit.potion;

public class PotionEffect {
	private PotionEffectType type;

	public PotionEffectType getType() {
		return type;
	}
}
