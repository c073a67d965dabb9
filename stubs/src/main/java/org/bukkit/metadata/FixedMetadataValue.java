// Stand-in for the game server's metadata value: a plugin and a value.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
	private final Object value;

	public FixedMetadataValue(JavaPlugin owner, Object value) {
		this.value = value;
	}
}
