// Stand-in for the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Keys are paths such as "disguise.perm", kept as nested sections in YAML. */
public abstract class FileConfiguration implements Configuration {

	private Map<String, Object> root = new LinkedHashMap<String, Object>();

	/** The section that holds the last key of the path, created on the way when create is set. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String path, boolean create) {
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1 && section != null; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map) && create) {
				next = new LinkedHashMap<String, Object>();
				section.put(keys[i], next);
			}
			section = next instanceof Map ? (Map<String, Object>) next : null;
		}
		return section;
	}

	private static String lastKey(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public String getString(String path) {
		Map<String, Object> section = section(path, false);
		Object value = section == null ? null : section.get(lastKey(path));
		return value == null ? null : value.toString();
	}

	public void set(String path, Object value) {
		section(path, true).put(lastKey(path), value);
	}

	public FileConfigurationOptions options() {
		return new FileConfigurationOptions();
	}

	@Override
	public Configuration getDefaults() {
		return null;
	}

	public void load(File file) throws IOException {
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			Map<String, Object> loaded = new Yaml().load(in);
			root = loaded == null ? new LinkedHashMap<String, Object>() : loaded;
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		}
	}
}
