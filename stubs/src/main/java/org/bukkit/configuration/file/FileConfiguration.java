// Stand-in for the game server's settings file: a root section that is written out as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfigurationOptions options() {
		return options;
	}

	/** Writes the settings, and with copyDefaults the defaults that are not set, making the folder. */
	public void save(File file) throws IOException {
		if (options.copyDefaults() && defaults != null) {
			for (String key : defaults.getKeys(true)) {
				Object value = defaults.get(key);
				if (!(value instanceof ConfigurationSection) && getOwn(key) == null) {
					set(key, value);
				}
			}
		}
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String text = map.isEmpty() ? "" : new Yaml(dump).dump(toMap());
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
