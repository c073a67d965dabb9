// Stand-in for the game server's YAML settings, read through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Malformed YAML throws out of both loaders here, while the server's loadConfiguration(File) logs
 * the error and returns an empty configuration.
 */
public class YamlConfiguration extends FileConfiguration {
	/** A missing or unreadable file loads empty. */
	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.isFile()) {
			return new YamlConfiguration();
		}
		try (InputStream in = new FileInputStream(file)) {
			return loadConfiguration(in);
		} catch (IOException e) {
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(InputStream in) {
		YamlConfiguration config = new YamlConfiguration();
		Object data = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (data instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
				config.set(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		return config;
	}
}
