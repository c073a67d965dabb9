// Stand-in for the game server's arrow: it knows who shot it.
package org.bukkit.entity;

public class Arrow extends Entity {
	private final Entity shooter;

	public Arrow(Entity shooter) {
		this.shooter = shooter;
		teleport(shooter.getLocation());
	}

	public Entity getShooter() {
		return shooter;
	}
}
