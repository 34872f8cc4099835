// Stand-in for the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender {

	String getName();

	UUID getUniqueId();

	boolean hasPermission(String name);

	boolean isOnline();

	String getDisplayName();

	void setDisplayName(String name);

	void setPlayerListName(String name);

	void hidePlayer(Plugin plugin, Player player);

	void showPlayer(Plugin plugin, Player player);
}
