// Stand-in for the game server's player inventory: 36 slots, four armour slots and a held slot.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	private ItemStack[] armour = new ItemStack[4];
	private int heldSlot;

	public PlayerInventory(String owner) {
		super(36, owner);
	}

	/** Boots, leggings, chestplate and helmet, as a copy of the array. */
	public ItemStack[] getArmorContents() { return armour.clone(); }

	public void setArmorContents(ItemStack[] items) {
		armour = new ItemStack[4];
		for (int i = 0; items != null && i < 4 && i < items.length; i++) {
			armour[i] = items[i];
		}
	}

	public void setBoots(ItemStack item) { armour[0] = item; }
	public void setLeggings(ItemStack item) { armour[1] = item; }
	public void setChestplate(ItemStack item) { armour[2] = item; }
	public void setHelmet(ItemStack item) { armour[3] = item; }
	public int getHeldItemSlot() { return heldSlot; }
	public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
