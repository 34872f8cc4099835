/*
 * Tests the disguise plug-in by driving a ConsoleServer with console lines, then checking the
 * exact color-coded messages that players and the console get and the config.yml written to disk.
 * Each test gets a fresh temporary folder and server, with Alex joined and opped and Bob joined
 * without permissions. One name server runs for the whole class and is reached through the JVM's
 * HTTP proxy settings. One test points those settings at a server that sends junk and at a socket
 * that never answers, then points them back.
 */
package com.mimedex.disguise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ConsoleServer;
import standin.NameSource;

/** The plug-in in the stand-in server, with Alex an op and Bob without permissions. */
class DisguiseTest {

	/**
	 * The default prefix "&a&lXoroDG " as players see it, with & turned into §.
	 */
	static final String PREFIX = "§a§lXoroDG ";
	/**
	 * Its port is what useNameSource goes back to after a test points the proxy elsewhere.
	 */
	static HttpServer names;

	@TempDir
	File folder;
	ConsoleServer server;

	@BeforeAll
	static void startNameSource() throws IOException {
		// Port 0 lets the system pick a free port.
		names = NameSource.start(0);
		useNameSource(names.getAddress().getPort());
	}

	static void useNameSource(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@BeforeEach
	void start() throws Exception {
		// Because @TempDir gives each test a new folder, config.yml starts out missing.
		// target/classes has to hold the compiled plug-in and its plugin.yml.
		server = new ConsoleServer(folder, new File("target/classes"));
		server.enable();
		// The op comes after the join and is keyed by UUID, so hasPermission is true only for
		// Alex.
		run("join Alex", "op Alex", "join Bob");
	}

	void run(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
	}

	/** What the player who joined as name is sent while the lines run. */
	List<String> sent(String name, String... lines) {
		// Clearing first means the list holds only what these lines send. The list returned is the
		// player's live list, not a copy.
		server.player(name).messages.clear();
		run(lines);
		return server.player(name).messages;
	}

	File configFile() {
		return new File(folder, "plugins/XoroDisguise/config.yml");
	}

	FileConfiguration onDisk() throws IOException {
		// FileConfiguration is abstract, so this is an empty subclass. It is loaded fresh on each
		// call, so it shows the disk and not the plug-in's config in memory.
		FileConfiguration config = new FileConfiguration() {
		};
		config.load(configFile());
		return config;
	}

	/** A key of the player's state in config.yml on disk. */
	String state(String name, String key) throws IOException {
		// State is keyed by the UUID taken from the join name, so the lookup still works after a
		// disguise changes getName.
		return onDisk().getString(server.player(name).getUniqueId() + "." + key);
	}

	@Test
	void enableWritesDefaultsKeepsEditedValuesAndGivesOnlinePlayersState() throws Exception {
		assertEquals("xoro.disguise", onDisk().getString("disguise.perm"));
		FileConfiguration edited = onDisk();
		edited.set("prefix", "&bEdited ");
		edited.save(configFile());
		run("reload");
		assertEquals("&bEdited ", onDisk().getString("prefix"));
		assertEquals(List.of("§bEdited §cYou don't have enough permission for use this command §8!"), sent("Bob", "Bob /disguise"));

		// Deleting the file and reloading has the plug-in write the defaults again, so Alex can
		// use /disguise again.
		assertTrue(configFile().delete());
		run("reload", "Alex /dconfig reload");
		assertEquals(2, sent("Alex", "Alex /disguise").size());
		assertNotEquals("Alex", server.player("Alex").getName());
		run("Alex /undisguise");
		assertEquals("Alex", server.player("Alex").getName());
	}

	@Test
	void joinSavesStateAtOnceAndKeepsADisguise() throws Exception {
		assertEquals("Bob", state("Bob", "joinName"));
		assertEquals("false", state("Bob", "disguisecheck"));
		// Joining again makes a new User under the real name, and the saved state must still say
		// disguised.
		run("Alex /disguise", "join Alex");
		assertEquals("true", state("Alex", "disguisecheck"));
	}

	@Test
	void everyCommandRefusesPlayersWithoutPermissionAndTheConsole() {
		// Each command runs once for Bob and once from the console, whose list is cleared before
		// each run.
		for (String command : new String[] { "disguise", "undisguise", "disguisecheck Alex", "disguiseplayers", "dconfig save" }) {
			assertEquals(List.of(PREFIX + "§cYou don't have enough permission for use this command §8!"), sent("Bob", "Bob /" + command));
			server.messages.clear();
			run("/" + command);
			assertEquals(List.of(PREFIX + "§fOnly players can use this command§8."), server.messages);
		}
		assertEquals("Bob", server.player("Bob").getName());
	}

	@Test
	void disguiseRenamesAndSavesStateKeepingTheFirstRealName() throws Exception {
		List<String> got = sent("Alex", "Alex /disguise");
		ConsoleServer.User alex = server.player("Alex");
		String name = alex.getName();
		assertEquals(List.of(PREFIX + "§cStaff can still see your real username§8.", PREFIX + "§fYour new name is§8: §a" + name), got);
		assertEquals("§2" + name + "§r", alex.getDisplayName());
		assertEquals("§2" + name + "§r", alex.getPlayerListName());
		assertEquals("true", state("Alex", "disguisecheck"));
		assertEquals(name, state("Alex", "disguisename"));
		assertTrue(state("Alex", "lastdisguise").matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Alex", state("Alex", "name"));

		// A second disguise picks another name, while the saved real-name keys still hold Alex and
		// not the first disguise name.
		run("Alex /disguise again");
		assertNotEquals(name, alex.getName());
		assertEquals("Alex", state("Alex", "colorname"));
	}

	@Test
	void disguiseChangesNothingWhenTheNameSourceSendsNoNameOrNoAnswer() throws Exception {
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", exchange -> {
			// The 11 bytes declared match the body's length.
			exchange.sendResponseHeaders(200, 11);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("not a name!".getBytes());
			}
		});
		bad.start();
		// This socket is bound but nothing ever answers on it, so the plug-in's request gets no
		// reply. assertTimeoutPreemptively fails the test if the command blocks for more than 30
		// seconds.
		try (ServerSocket silent = new ServerSocket(0)) {
			useNameSource(bad.getAddress().getPort());
			assertEquals(1, sent("Alex", "Alex /disguise").size());
			useNameSource(silent.getLocalPort());
			assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> sent("Alex", "Alex /disguise")).size());
		} finally {
			useNameSource(names.getAddress().getPort());
			bad.stop(0);
		}
		assertEquals("Alex", server.player("Alex").getName());
		assertEquals("false", state("Alex", "disguisecheck"));
		assertNull(state("Alex", "disguisename"));
	}

	@Test
	void undisguiseGivesTheRealNameBack() throws Exception {
		run("Alex /disguise");
		assertEquals(List.of(PREFIX + "§aYou have been undisguised§8."), sent("Alex", "Alex /undisguise"));
		ConsoleServer.User alex = server.player("Alex");
		assertEquals("Alex", alex.getName());
		assertEquals("Alex", alex.getDisplayName());
		assertEquals("Alex", alex.getPlayerListName());
		assertEquals("false", state("Alex", "disguisecheck"));
		assertEquals(List.of(PREFIX + "§cPlayer is not disguise now§8."), sent("Alex", "Alex /disguisecheck Alex"));
	}

	@Test
	void disguisecheckTellsTheRealNameAndTime() throws Exception {
		String usage = PREFIX + "§fUsage§8: §a/disguisecheck §8<#§cPlayerName§8>";
		// No argument and two arguments both get the usage line.
		assertEquals(List.of(usage), sent("Alex", "Alex /disguisecheck"));
		assertEquals(List.of(usage), sent("Alex", "Alex /disguisecheck Bob Alex"));
		assertEquals(List.of(PREFIX + "§4Player is not online right now §8!"), sent("Alex", "Alex /disguisecheck Nobody"));
		assertEquals(List.of(PREFIX + "§cPlayer is not disguise now§8."), sent("Alex", "Alex /disguisecheck Bob"));
		run("Alex /disguise");
		// The player is looked up by disguise name, and the time shown must match lastdisguise on
		// disk.
		assertEquals(List.of(PREFIX + "§fPlayer's real name is§8: §cAlex", PREFIX + "§fDisguise Time§8: §c" + state("Alex", "lastdisguise")),
				sent("Alex", "Alex /disguisecheck " + server.player("Alex").getName()));
	}

	@Test
	void disguiseplayersListsTheDisguisedOnes() {
		run("Alex /disguise");
		assertEquals(List.of(PREFIX + "§fDisguise players in the server are§8: §a[ §2" + server.player("Alex").getName() + "§8(§cAlex§8) ]"),
				sent("Alex", "Alex /disguiseplayers"));
		// Extra arguments are ignored, here and on the next command.
		run("Alex /undisguise now");
		assertEquals(List.of(PREFIX + "§cNo one disguise in the server right now§8!"), sent("Alex", "Alex /disguiseplayers all"));
	}

	@Test
	void dconfigSavesAndReloads() throws Exception {
		assertEquals(List.of(PREFIX + "§fUsage of dconfig§8;", PREFIX + "§fSave config §a/dconfig §bsave", PREFIX + "§fReload config §a/dconfig §creload"),
				sent("Alex", "Alex /dconfig"));
		// An unknown subcommand gets the same three usage lines.
		assertEquals(3, sent("Alex", "Alex /dconfig load").size());
		run("Alex /disguise", "Alex /undisguise");
		FileConfiguration edited = onDisk();
		edited.set("prefix", "&bEdited ");
		edited.save(configFile());
		// The save writes the plug-in's config from memory over the edited file, so the prefix
		// goes back to the default.
		assertEquals(List.of(PREFIX + "§fYou have saved config succesfully§8."), sent("Alex", "Alex /dconfig save"));
		assertEquals("&a&lXoroDG ", onDisk().getString("prefix"));

		// Writes the edit again so the reload picks it up, and later messages use the edited
		// prefix.
		edited.save(configFile());
		assertEquals(List.of("§bEdited §a§l§oXoroDG §fConfig has been reloaded§8."), sent("Alex", "Alex /dconfig reload"));
		assertEquals(List.of("§bEdited §cPlayer is not disguise now§8."), sent("Alex", "Alex /disguisecheck Alex"));
	}
}
