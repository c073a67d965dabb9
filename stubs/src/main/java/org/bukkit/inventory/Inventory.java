// Stand-in for the game server's inventories: numbered slots and a title.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class Inventory {
	protected ItemStack[] contents;
	private final String title;

	public Inventory(int size, String title) {
		this.contents = new ItemStack[size];
		this.title = title;
	}

	public String getName() { return title; }
	public int getSize() { return contents.length; }
	public ItemStack getItem(int slot) { return contents[slot]; }
	public ItemStack[] getContents() { return contents.clone(); }
	public void clear() { Arrays.fill(contents, null); }

	public void setItem(int slot, ItemStack item) {
		contents[slot] = item == null ? null : item.clone();
	}

	public void setContents(ItemStack[] items) {
		clear();
		for (int i = 0; i < items.length && i < contents.length; i++) {
			setItem(i, items[i]);
		}
	}

	/** Adds each item onto like stacks up to 64, then into free slots; what has no room is left out. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int i = 0; i < contents.length && left > 0; i++) {
				if (contents[i] != null && contents[i].isSimilar(item)) {
					int added = Math.min(left, 64 - contents[i].getAmount());
					contents[i].setAmount(contents[i].getAmount() + added);
					left -= added;
				}
			}
			for (int i = 0; i < contents.length && left > 0; i++) {
				if (contents[i] == null) {
					setItem(i, item);
					contents[i].setAmount(Math.min(left, 64));
					left -= contents[i].getAmount();
				}
			}
		}
	}

	/** The first slot holding that type, or -1. */
	public int first(Material type) {
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null && contents[i].getType() == type) {
				return i;
			}
		}
		return -1;
	}
}
