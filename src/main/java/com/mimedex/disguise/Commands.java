/*
 * Handles five player-only chat commands for a name disguise, keeping each player's state in the
 * plugin's shared config under keys prefixed by their UUID. /disguise fetches a name from a remote
 * text source, validates it with checkName, applies it through Changer and records disguisecheck,
 * disguisename and lastdisguise. /undisguise restores the name from joinName and colorname,
 * /disguisecheck and /disguiseplayers only read those keys, and /dconfig saves or reloads the
 * file. Main seeds the per-player keys on join and on enable, so that must happen before a command
 * reads them.
 */
package com.mimedex.disguise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	/**
	 * Scratch buffer for /disguiseplayers: it gets one formatted entry per disguised online
	 * player, is printed, then cleared. Main gives each command its own Commands instance, so the
	 * list is filled only in the instance registered for /disguiseplayers.
	 */
	public ArrayList<String> dplist = new ArrayList<String>();

	/**
	 * Accepts 1 to 16 letters, digits or underscores and returns the line unchanged. Null (the
	 * stream ended before any line) throws IOException, as does anything else, such as a
	 * 17-character string or one with a hyphen. The /disguise catch block then logs the stack
	 * trace and makes no name change.
	 */
	private static String checkName(String name) throws IOException {
		if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) {
			throw new IOException("Unexpected name format received from name source");
		}
		return name;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Every branch below calls player-only methods such as getUniqueId and setDisplayName, so
		// other senders stop here. Method calls bind tighter than +, so the prefix and the literal
		// are each converted from & codes to § on their own.
		if (!(sender instanceof Player)) {
			sender.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fOnly players can use this command&8.".replaceAll("\\&", "§"));
			return true;
		}
		Player p = (Player) sender;

		// Commands are told apart by their registered name rather than the label typed, so aliases
		// land in the same branch. The permission node strings themselves are read from the
		// config.
		if (cmd.getName().equalsIgnoreCase("disguise")) {
			if (p.hasPermission(Main.getInstance().getConfig().getString("disguise.perm"))) {
				// The zero-argument branch and the with-argument branch are identical, so any
				// arguments are ignored.
				if (args.length == 0) {
					// Sent before the fetch, so the player sees it even when no remote name can be
					// obtained.
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§")
							+ Main.getInstance().getConfig().getString("disguise.message1").replaceAll("\\&", "§"));
					try {
						// The real name and colored display name are stored only while the player
						// is not already disguised, so a second /disguise keeps them and does not
						// replace them with the previous fake name. A missing disguisecheck key
						// makes this call throw, and the catch below ends the command.
						if (Main.getInstance().getConfig().getString(p.getUniqueId() + ".disguisecheck")
								.equalsIgnoreCase("false")) {
							Main.getInstance().getConfig().set(p.getUniqueId() + ".name", p.getName());
							Main.getInstance().getConfig().set(p.getUniqueId() + ".colorname", p.getDisplayName());
						}
						URL url = new URL("http://namesource.example/randomname.php");
						URLConnection connection = url.openConnection();
						// Connect and read each time out after 5000 ms, and either timeout ends in
						// the catch block below.
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						String name;
						// Only the first line of the response is used; the finally closes the
						// reader whether checkName passes or throws.
						try {
							name = checkName(in.readLine());
						} finally {
							in.close();
						}

						// Nothing about the player changes until a valid name is in hand, so a
						// failed fetch leaves the current name as it was.
						Changer.changeName(name, p);
						// The configured color code goes first and §r goes after the name, so the
						// color does not run into text that follows the name in chat or the tab
						// list.
						p.setDisplayName(Main.getInstance().getConfig().getString("disguise.namecolor").replaceAll("\\&", "§") + name + "§r");
						p.setPlayerListName(Main.getInstance().getConfig().getString("disguise.namecolor").replaceAll("\\&", "§") + name + "§r");

						// replaceAll treats name as a replacement string in which $ and \ are
						// special; checkName's character set keeps both out, so the name is
						// inserted literally.
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§")
								+ Main.getInstance().getConfig().getString("disguise.message2").replaceAll("\\&", "§")
										.replaceAll("%disguise-name%", name));

						// State is recorded only after the rename and is saved to disk at once.
						// disguisecheck "true" is what /disguisecheck and /disguiseplayers look
						// for, and /disguisecheck reports lastdisguise as the time.
						Main.getInstance().getConfig().set(p.getUniqueId() + ".disguisecheck", "true");
						Main.getInstance().getConfig().set(p.getUniqueId() + ".disguisename", name);
						Main.getInstance().getConfig().set(p.getUniqueId() + ".lastdisguise", Changer.getTime());
						Main.getInstance().saveConfig();
					} catch (Exception e) {
						// Any failure, whether from the connection, checkName or a missing config
						// key, is only printed to the console; the player gets no error message.
						e.printStackTrace();
					}

				} else {
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§")
							+ Main.getInstance().getConfig().getString("disguise.message1").replaceAll("\\&", "§"));
					try {
						if (Main.getInstance().getConfig().getString(p.getUniqueId() + ".disguisecheck")
								.equalsIgnoreCase("false")) {
							Main.getInstance().getConfig().set(p.getUniqueId() + ".name", p.getName());
							Main.getInstance().getConfig().set(p.getUniqueId() + ".colorname", p.getDisplayName());
						}
						URL url = new URL("http://namesource.example/randomname.php");
						URLConnection connection = url.openConnection();
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						String name;
						try {
							name = checkName(in.readLine());
						} finally {
							in.close();
						}

						Changer.changeName(name, p);
						p.setDisplayName(Main.getInstance().getConfig().getString("disguise.namecolor").replaceAll("\\&", "§") + name + "§r");
						p.setPlayerListName(Main.getInstance().getConfig().getString("disguise.namecolor").replaceAll("\\&", "§") + name + "§r");

						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§")
								+ Main.getInstance().getConfig().getString("disguise.message2").replaceAll("\\&", "§")
										.replaceAll("%disguise-name%", name));

						Main.getInstance().getConfig().set(p.getUniqueId() + ".disguisecheck", "true");
						Main.getInstance().getConfig().set(p.getUniqueId() + ".disguisename", name);
						Main.getInstance().getConfig().set(p.getUniqueId() + ".lastdisguise", Changer.getTime());
						Main.getInstance().saveConfig();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§")
						+ Main.getInstance().getConfig().getString("nopermission").replaceAll("\\&", "§"));
			}

		} else if(cmd.getName().equalsIgnoreCase("undisguise")) {
			if (p.hasPermission(Main.getInstance().getConfig().getString("disguise.perm"))) {
				if (args.length == 0) {
					// Marks the player undisguised first. It then restores the account name from
					// joinName, which Main refreshes on each join, and the colored display and
					// list name from colorname, which /disguise stores when run while not
					// disguised.
					Main.getInstance().getConfig().set(p.getUniqueId() + ".disguisecheck", "false");
					String name = Main.getInstance().getConfig().getString(p.getUniqueId() + ".joinName");
					Changer.changeName(name, p);
					p.setDisplayName(Main.getInstance().getConfig().getString(p.getUniqueId()+".colorname"));
					p.setPlayerListName(Main.getInstance().getConfig().getString(p.getUniqueId()+".colorname"));
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.undisguisemessage").replaceAll("\\&", "§"));
					Main.getInstance().saveConfig();
				} else {
					// Arguments are ignored; this does the same as the branch above.
					Main.getInstance().getConfig().set(p.getUniqueId() + ".disguisecheck", "false");
					String name = Main.getInstance().getConfig().getString(p.getUniqueId() + ".joinName");
					Changer.changeName(name, p);
					p.setDisplayName(Main.getInstance().getConfig().getString(p.getUniqueId()+".colorname"));
					p.setPlayerListName(Main.getInstance().getConfig().getString(p.getUniqueId()+".colorname"));
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.undisguisemessage").replaceAll("\\&", "§"));
					Main.getInstance().saveConfig();
				}
			} else {
				p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("nopermission").replaceAll("\\&", "§"));
			}
		} else if(cmd.getName().equalsIgnoreCase("disguisecheck")) {
			if(p.hasPermission(Main.getInstance().getConfig().getString("disguise.dcheckperm"))) {
				if(args.length == 0) {
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dcheckusage").replaceAll("\\&", "§"));
				} else if(args.length == 1) {
					// A null result and an offline player both lead to the notonline message.
					Player t = Bukkit.getPlayer(args[0]);
					if(t != null && t.isOnline()) {
						// Reads the target's own keys: joinName is reported as the real name, and
						// lastdisguise as the time that Changer.getTime gave at disguise.
						if(Main.getInstance().getConfig().getString(t.getUniqueId() + ".disguisecheck").equalsIgnoreCase("true")) {
							p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dcheck1").replaceAll("\\&", "§").replaceAll("%disguise-name%", Main.getInstance().getConfig().getString(t.getUniqueId() + ".joinName")));
							p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dcheck3").replaceAll("\\&", "§").replaceAll("%disguise-time%", Main.getInstance().getConfig().getString(t.getUniqueId() + ".lastdisguise")));
						} else {
							p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dcheck2").replaceAll("\\&", "§"));
						}
					} else {
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("notonline").replaceAll("\\&", "§"));
					}
				} else {
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dcheckusage").replaceAll("\\&", "§"));
				}
			} else {
				p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("nopermission").replaceAll("\\&", "§"));
			}
		} else if (cmd.getName().equalsIgnoreCase("disguiseplayers")) {
			if (p.hasPermission(Main.getInstance().getConfig().getString("disguise.dplayersperm"))) {
				if (args.length == 0) {
					// Each disguised online player adds one entry: the current name, then joinName
					// in parentheses as the real name.
					for(Player all : Bukkit.getOnlinePlayers()) {
						if(Main.getInstance().getConfig().getString(all.getUniqueId() + ".disguisecheck").equalsIgnoreCase("true")) {
							dplist.add(" §2" + all.getName() + "§8(§c" + Main.getInstance().getConfig().getString(all.getUniqueId() + ".joinName") + "§8) ");
						}
					}
					if (!dplist.isEmpty()) {
						// dplist + "" uses ArrayList.toString, so two entries A and B appear as
						// [A, B]. The list is a field, so it is cleared right after sending to
						// keep entries from piling up across calls; the empty branch has nothing
						// to clear.
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dplist2").replaceAll("\\&", "§").replaceAll("%disguise-players%", dplist + ""));
						dplist.clear();
					} else {
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dplist1").replaceAll("\\&", "§"));
					}
				} else {
					// Arguments are ignored; the listing is the same as above.
					for(Player all : Bukkit.getOnlinePlayers()) {
						if(Main.getInstance().getConfig().getString(all.getUniqueId() + ".disguisecheck").equalsIgnoreCase("true")) {
							dplist.add(" §2" + all.getName() + "§8(§c" + Main.getInstance().getConfig().getString(all.getUniqueId() + ".joinName") + "§8) ");
						}
					}
					if (!dplist.isEmpty()) {				
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dplist2").replaceAll("\\&", "§").replaceAll("%disguise-players%", dplist + ""));
						dplist.clear();
					} else {
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("disguise.dplist1").replaceAll("\\&", "§"));
					}
				}
			} else {
				p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("nopermission").replaceAll("\\&", "§"));
			}
		} else if(cmd.getName().equalsIgnoreCase("dconfig")) {
			if(p.hasPermission(Main.getInstance().getConfig().getString("disguise.configperm"))) {
				// Zero arguments print usage. Exactly one argument selects save or reload, and any
				// other word prints usage. Two or more arguments match no branch and send nothing.
				if(args.length == 0) {
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fUsage of dconfig&8;".replaceAll("\\&", "§"));
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fSave config &a/dconfig &bsave".replaceAll("\\&", "§"));
					p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fReload config &a/dconfig &creload".replaceAll("\\&", "§"));
				} else if(args.length == 1) {
					if(args[0].equalsIgnoreCase("save")) {
						// Writes the in-memory config to config.yml, including player keys set
						// since the last save.
						Main.getInstance().saveConfig();
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fYou have saved config succesfully&8.".replaceAll("\\&", "§"));
					} else if(args[0].equalsIgnoreCase("reload")) {
						// Reads config.yml again, so edits made to the file take effect. Player state
						// is saved when it changes, so nothing in memory is lost here.
						Main.getInstance().reloadConfig();
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&a&l&oXoroDG &fConfig has been reloaded&8.".replaceAll("\\&", "§"));
					} else {
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fUsage of dconfig&8;".replaceAll("\\&", "§"));
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fSave config /dconfig &bsave".replaceAll("\\&", "§"));
						p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + "&fReload config &a/dconfig &creload".replaceAll("\\&", "§"));
					}
				}
			} else {
				p.sendMessage(Main.getInstance().getConfig().getString("prefix").replaceAll("\\&", "§") + Main.getInstance().getConfig().getString("nopermission").replaceAll("\\&", "§"));
			}
		}

		// Returns true in every case, so Bukkit never prints the plugin.yml usage text; each
		// branch sends its own messages.
		return true;
	}

}
