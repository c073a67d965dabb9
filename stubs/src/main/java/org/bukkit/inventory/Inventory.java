// Stand-in for the game server's inventories: numbered slots and a title.
package org.bukkit.inventory;

import java.util.Arrays;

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

	/** Puts each item in the first free slot; items with no room are left out. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int i = 0; i < contents.length; i++) {
				if (contents[i] == null) {
					setItem(i, item);
					break;
				}
			}
		}
	}
}
