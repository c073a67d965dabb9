// Stand-in for the game server's potion effect types.
package org.bukkit.potion;

public class PotionEffectType {
}
