// Stand-in for the game server's entities: a place, a velocity and metadata.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

/**
 * A concrete class here, where the server's Entity is an interface; getWorld needs a location to
 * have been set first.
 */
public class Entity {
	protected Location location;
	private Vector velocity = new Vector();
	private final Map<String, FixedMetadataValue> metadata = new HashMap<String, FixedMetadataValue>();

	public Location getLocation() { return location; }
	public World getWorld() { return location.getWorld(); }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }
	public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }
	public boolean hasMetadata(String key) { return metadata.containsKey(key); }

	/**
	 * Keeps the Location object itself and always returns true, while the server's teleport can
	 * return false.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}
}
