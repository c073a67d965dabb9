// Stand-in for the game server's blocks: a type at a position, with four lines when it is a sign.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	String[] lines = { "", "", "", "" };

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public Material getType() { return type; }

	public void setType(Material type) {
		this.type = type;
		lines = new String[] { "", "", "", "" };
	}

	/** A snapshot of the block; a Sign when a sign stands here. */
	public BlockState getState() {
		return type == Material.SIGN_POST ? new Sign(this) : new BlockState(this);
	}
}
