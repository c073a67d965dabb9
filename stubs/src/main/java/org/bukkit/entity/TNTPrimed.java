// Stand-in for the game server's lit TNT: the server explodes it when its fuse runs out.
package org.bukkit.entity;

public class TNTPrimed extends Entity {
	private int fuseTicks = 80;
	private boolean incendiary;

	public int getFuseTicks() { return fuseTicks; }
	public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }
	public void setIsIncendiary(boolean incendiary) { this.incendiary = incendiary; }
}
