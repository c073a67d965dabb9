// Stand-in for the game server's settings API: '.'-separated paths over nested sections kept in
// insertion order, with defaults looked up by the same full path.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
	protected final ConfigurationSection root;
	protected final String fullPath;
	protected ConfigurationSection defaults;

	protected ConfigurationSection() {
		this.root = this;
		this.fullPath = "";
	}

	protected ConfigurationSection(ConfigurationSection root, String fullPath) {
		this.root = root;
		this.fullPath = fullPath;
	}

	public Object get(String path) {
		Object own = getOwn(path);
		if (own != null || root.defaults == null) {
			return own;
		}
		return root.defaults.getOwn(fullPath.isEmpty() ? path : fullPath + "." + path);
	}

	/** The value stored at the path in this section alone, defaults left out. */
	protected Object getOwn(String path) {
		ConfigurationSection section = this;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			Object next = section.map.get(parts[i]);
			if (!(next instanceof ConfigurationSection)) {
				return null;
			}
			section = (ConfigurationSection) next;
		}
		return section.map.get(parts[parts.length - 1]);
	}

	/** Sets the value, making missing parent sections; a null value removes the key. */
	public void set(String path, Object value) {
		ConfigurationSection section = this;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			Object next = section.map.get(parts[i]);
			if (!(next instanceof ConfigurationSection)) {
				next = section.createSection(parts[i]);
			}
			section = (ConfigurationSection) next;
		}
		String key = parts[parts.length - 1];
		if (value == null) {
			section.map.remove(key);
		} else if (value instanceof Map) {
			ConfigurationSection child = section.createSection(key);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				child.set(String.valueOf(entry.getKey()), entry.getValue());
			}
		} else {
			section.map.put(key, value);
		}
	}

	protected ConfigurationSection createSection(String key) {
		ConfigurationSection child = new ConfigurationSection(root, fullPath.isEmpty() ? key : fullPath + "." + key);
		map.put(key, child);
		return child;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	public int getInt(String path) {
		Object value = get(path);
		// A stored value that is not a number gives 0 here, whereas the library returns the
		// default's number when the default has one.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/**
	 * Lists only stored keys; the library also adds the defaults' keys when its copyDefaults
	 * option is on.
	 */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof ConfigurationSection) {
				for (String child : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
					keys.add(entry.getKey() + "." + child);
				}
			}
		}
		return keys;
	}

	public void addDefault(String path, Object value) {
		if (root.defaults == null) {
			root.defaults = new ConfigurationSection();
		}
		root.defaults.set(fullPath.isEmpty() ? path : fullPath + "." + path, value);
	}

	public void setDefaults(ConfigurationSection defaults) {
		root.defaults = defaults;
	}

	/** Plain nested maps of this section, for writing it out. */
	protected Map<String, Object> toMap() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			out.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return out;
	}
}
