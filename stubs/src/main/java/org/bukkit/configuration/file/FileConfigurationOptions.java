// Stand-in for the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	/** No defaults are ever added to this stand-in's configurations, so there is nothing to copy. */
	public FileConfigurationOptions copyDefaults(boolean value) {
		return this;
	}
}
