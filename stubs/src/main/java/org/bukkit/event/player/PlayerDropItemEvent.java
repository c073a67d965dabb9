// Stand-in for the game server's PlayerDropItemEvent: a player and an item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDropItemEvent extends PlayerEvent {
	private final ItemStack item;

	public PlayerDropItemEvent(Player player, ItemStack item) {
		super(player);
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}
}
