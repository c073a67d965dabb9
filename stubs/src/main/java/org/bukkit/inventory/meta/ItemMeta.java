// Stand-in for the game server's item meta: a display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;

/**
 * Lore starts as an empty list and setLore copies it, so setLore(null) throws here, where the
 * server's meta clears the lore.
 */
public class ItemMeta implements Cloneable {
	private String displayName;
	private List<String> lore = new ArrayList<String>();

	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setLore(List<String> lore) { this.lore = new ArrayList<String>(lore); }

	@Override
	public ItemMeta clone() {
		try {
			ItemMeta copy = (ItemMeta) super.clone();
			copy.lore = new ArrayList<String>(lore);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && Objects.equals(((ItemMeta) other).displayName, displayName) && ((ItemMeta) other).lore.equals(lore);
	}

	@Override
	public String toString() {
		return (displayName == null ? "" : " \"" + ChatColor.stripColor(displayName) + "\"") + (lore.isEmpty() ? "" : " " + ChatColor.stripColor(String.join(" / ", lore)));
	}
}
