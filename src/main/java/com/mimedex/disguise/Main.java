/*
 * Plugin entry point. On enable it publishes itself through getInstance, and when config.yml is
 * absent it writes the default messages and permission nodes. It registers a separate Commands
 * executor for each of five commands and itself as the join listener. It seeds the per-player
 * disguisecheck and joinName keys on enable for players already online and on each join, because
 * Commands reads those keys without defaults.
 */
package com.mimedex.disguise;

import java.io.File;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	public static Main m;
	private static Main instance;

	public static Main getInstance() {
		return instance;
	}

	String coloredPrefix = "§8§l[§c§lX§6§lo§e§lr§a§lo§8§l]";

	public void onEnable() {
		// Set before anything else, because Commands reaches the config only through getInstance.
		instance = this;
		File file = new File(getDataFolder() + File.separator + "config.yml");
		// Defaults are written only when config.yml does not exist yet, so edits made to an
		// existing file are kept.
		if (!file.exists()) {
			getConfig().options().copyDefaults(true);
			// general
			getConfig().set("prefix", "&a&lXoroDG ");
			getConfig().set("notonline", "&4Player is not online right now &8!");
			//commands
			getConfig().set("disguise.perm", "xoro.disguise");
			getConfig().set("disguise.configperm", "xoro.configperm");
			getConfig().set("disguise.dplayersperm", "xoro.dplayers");
			getConfig().set("disguise.dplist1", "&cNo one disguise in the server right now&8!");
			getConfig().set("disguise.dplist2", "&fDisguise players in the server are&8: &a%disguise-players%");
			getConfig().set("disguise.dcheckperm", "xoro.dcheck");
			getConfig().set("disguise.dcheck1", "&fPlayer's real name is&8: &c%disguise-name%");
			getConfig().set("disguise.dcheck2", "&cPlayer is not disguise now&8.");
			getConfig().set("disguise.dcheck3", "&fDisguise Time&8: &c%disguise-time%");
			getConfig().set("disguise.dcheckusage", "&fUsage&8: &a/disguisecheck &8<#&cPlayerName&8>");
			//message
			getConfig().set("nopermission", "&cYou don't have enough permission for use this command &8!");
			getConfig().set("disguise.namecolor", "&2");
			getConfig().set("disguise.message1", "&cStaff can still see your real username&8.");
			getConfig().set("disguise.message2", "&fYour new name is&8: &a%disguise-name%");
			getConfig().set("disguise.undisguisemessage", "&aYou have been undisguised&8.");

			saveConfig();
		} else {
			saveConfig();
			reloadConfig();
		}

		Bukkit.getPluginManager().registerEvents(this, this);

		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "XoroDisguise developed by pluginauthor");
		Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "XoroDisguise enabled.");
		getConfig().getDefaults();
		saveConfig();
		// Each command gets its own Commands instance, so the dplist field is not shared between
		// commands.
		getCommand("disguise").setExecutor(new Commands());
		getCommand("undisguise").setExecutor(new Commands());
		getCommand("disguiseplayers").setExecutor(new Commands());
		getCommand("dconfig").setExecutor(new Commands());
		getCommand("disguisecheck").setExecutor(new Commands());
		
		// Players already online when the plugin is enabled get no join event, so their
		// disguisecheck and joinName are set here and saved. Commands expects these keys to exist.
		for(Player all : Bukkit.getOnlinePlayers()) {
			if(getConfig().getString(all.getUniqueId() + ".disguisecheck") == null) {
				getConfig().set(all.getUniqueId() + ".disguisecheck", "false");
				getConfig().set(all.getUniqueId() + ".joinName", all.getName());
			}				
		}
		saveConfig();
		
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		// joinName is overwritten on every join with the account name, so it still holds the real
		// name while the player is disguised. Commands shows it as the real name and restores it
		// on /undisguise.
		getConfig().set(p.getUniqueId() + ".joinName", p.getName());
		// disguisecheck is created only when missing, so a player who left while disguised is
		// still marked disguised after rejoining.
		if(getConfig().getString(p.getUniqueId() + ".disguisecheck") == null) {
			getConfig().set(p.getUniqueId() + ".disguisecheck", "false");
		}		
		saveConfig();
	}
}
