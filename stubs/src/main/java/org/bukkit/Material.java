// Stand-in for the game server's item and block types.
package org.bukkit;

public enum Material {
	AIR, STONE, SIGN_POST, WRITTEN_BOOK, EMERALD, BOW, ARROW, WOOD_SWORD, GOLD_SWORD, STONE_SWORD, LEATHER_CHESTPLATE, GOLD_CHESTPLATE, MELON, TNT, PUMPKIN
}
