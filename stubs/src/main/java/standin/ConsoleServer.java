// Stand-in for the game server: loads the plug-in jar, enables it and plays joins, ops, reloads
// and players' and the console's commands read as console lines. There is no game and no client.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.mojang.authlib.GameProfile;

public class ConsoleServer implements Server, PluginManager, ConsoleCommandSender {

	private final File folder;
	private final File pluginFile;
	private final Map<UUID, User> players = new LinkedHashMap<UUID, User>();
	private final Set<UUID> ops = new HashSet<UUID>();
	private final List<Map.Entry<Listener, Method>> joinHandlers = new ArrayList<Map.Entry<Listener, Method>>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	/** What the console is sent, as it is printed. */
	public final List<String> messages = new ArrayList<String>();

	/** folder holds plugins/; pluginFile is the plug-in's jar or classes folder. */
	public ConsoleServer(File folder, File pluginFile) {
		this.folder = folder;
		this.pluginFile = pluginFile;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("."), new File(args[0]));
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			server.handle(line);
		}
	}

	/** Loads a fresh instance of the plug-in and enables it, as at start and at reload. */
	@SuppressWarnings("unchecked")
	public void enable() throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		joinHandlers.clear();
		commands.clear();
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(name, new PluginCommand(name));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")), commands);
		plugin.onEnable();
	}

	/** One console line: "join NAME", "op NAME", "reload", "NAME /command args..." or "/command args...". */
	public void handle(String line) {
		String[] words = line.trim().split(" +");
		try {
			if (words[0].equals("join") && words.length == 2) {
				User player = new User(words[1]);
				players.put(player.getUniqueId(), player);
				for (Map.Entry<Listener, Method> handler : joinHandlers) {
					handler.getValue().invoke(handler.getKey(), new PlayerJoinEvent(player));
				}
			} else if (words[0].equals("op") && words.length == 2) {
				ops.add(uuid(words[1]));
			} else if (words[0].equals("reload")) {
				enable();
			} else if (words.length > 1 && words[1].startsWith("/") && player(words[0]) != null) {
				String label = words[1].substring(1);
				PluginCommand command = commands.get(label.toLowerCase());
				if (command == null) {
					player(words[0]).sendMessage("Unknown command.");
				} else {
					command.execute(player(words[0]), label, Arrays.copyOfRange(words, 2, words.length));
				}
			} else if (words[0].startsWith("/") && commands.containsKey(words[0].substring(1).toLowerCase())) {
				commands.get(words[0].substring(1).toLowerCase()).execute(this, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
			} else {
				System.out.println("Not understood: " + line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The online player who joined under this name. */
	public User player(String joinName) {
		return players.get(uuid(joinName));
	}

	/** The UUID that an offline-mode server gives this name. */
	private static UUID uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)
					&& Arrays.equals(method.getParameterTypes(), new Class<?>[] { PlayerJoinEvent.class })) {
				joinHandlers.add(Map.entry(listener, method));
			}
		}
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Collection<User> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public Player getPlayer(String name) {
		for (User player : players.values()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(message);
	}

	/** A player with no client: what it is sent is printed and kept in messages. */
	public class User implements Player {

		private final GameProfile profile;
		private String displayName;
		private String listName;
		public final List<String> messages = new ArrayList<String>();

		User(String name) {
			profile = new GameProfile(uuid(name), name);
			displayName = name;
			listName = name;
		}

		public GameProfile getProfile() {
			return profile;
		}

		@Override
		public String getName() {
			return profile.getName();
		}

		@Override
		public UUID getUniqueId() {
			return profile.getId();
		}

		@Override
		public boolean hasPermission(String name) {
			return ops.contains(getUniqueId());
		}

		@Override
		public boolean isOnline() {
			return players.get(getUniqueId()) == this;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public void setDisplayName(String name) {
			displayName = name;
		}

		/** The name in the player list, which the plug-in only sets. */
		public String getPlayerListName() {
			return listName;
		}

		@Override
		public void setPlayerListName(String name) {
			listName = name;
		}

		/** There is no client to redraw the player for. */
		@Override
		public void hidePlayer(Plugin plugin, Player player) {
		}

		@Override
		public void showPlayer(Plugin plugin, Player player) {
		}

		@Override
		public void sendMessage(String message) {
			messages.add(message);
			System.out.println("[" + getName() + "] " + message);
		}
	}
}
