// Stand-in for the game server's hunger event.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Has no setFoodLevel, unlike the server's event.
 */
public class FoodLevelChangeEvent extends Event {
	private final Entity entity;
	private final int foodLevel;

	public FoodLevelChangeEvent(Entity entity, int foodLevel) {
		this.entity = entity;
		this.foodLevel = foodLevel;
	}

	public Entity getEntity() { return entity; }
	public int getFoodLevel() { return foodLevel; }
}
