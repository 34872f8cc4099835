package com.mimedex.disguise;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Changes the name a player shows, through the game profile that the server's player class holds.
 */
public class Changer {

	/**
	 * Sets the profile's name field, then has every online player hide and show the player again
	 * so the new name is drawn. Any failure is thrown as an unchecked exception.
	 */
	public static void changeName(String name, Player p) {
		try {
			Object profile = p.getClass().getMethod("getProfile").invoke(p);
			Field field = profile.getClass().getDeclaredField("name");
			field.setAccessible(true);
			field.set(profile, name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not change the name of " + p.getName(), e);
		}
		for (Player all : Bukkit.getOnlinePlayers()) {
			all.hidePlayer(Main.getInstance(), p);
			all.showPlayer(Main.getInstance(), p);
		}
	}

	/** The current date and time, such as "17.12.2026 21:30:05". */
	public static String getTime() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
	}
}
