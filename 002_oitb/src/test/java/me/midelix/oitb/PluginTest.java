package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plugin from its class folder on a fresh stand-in server and data folder, as the
 * console does, and fails a test when a handler or command threw.
 */
abstract class PluginTest {
	@TempDir
	File folder;
	Server server;
	/** Every line the server printed: messages as [name] text, errors as [server] text. */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	Player admin;

	/** Starts the server with the plugin; settings are config.yml lines written before the start. */
	void start(String... settings) throws Exception {
		File data = new File(folder, "plugins/OneInTheBattle");
		data.mkdirs();
		Files.write(new File(data, "config.yml").toPath(), String.join("\n", settings).getBytes());
		server = new Server(folder, new PrintStream(output, true));
		server.loadPlugin(new File("target/classes"));
		admin = server.join("Admin");
		admin.setOp(true);
	}

	@AfterEach
	void noErrors() {
		if (server != null) {
			server.shutdown();
			assertEquals(List.of(), printed("server"));
		}
	}

	void type(Player p, String line) {
		server.type(p, line);
	}

	void seconds(double seconds) {
		server.tick((int) Math.round(seconds * 20));
	}

	Player move(Player p, double x, double y, double z) {
		p.teleport(new Location(server.getWorld("world"), x, y, z));
		return p;
	}

	/** The lines printed for that name, without the name. */
	List<String> printed(String name) {
		List<String> lines = new ArrayList<String>();
		for (String line : output.toString().split("\n")) {
			if (line.startsWith("[" + name + "] ")) {
				lines.add(line.substring(name.length() + 3));
			}
		}
		return lines;
	}

	/** What the player was told, without colours. */
	List<String> said(Player p) {
		return printed(p.getName());
	}

	List<String> consoleSaid() {
		return printed("console");
	}

	static List<String> stripped(List<String> messages) {
		List<String> lines = new ArrayList<String>();
		for (String message : messages) {
			lines.add(ChatColor.stripColor(message));
		}
		return lines;
	}

	String last(Player p) {
		List<String> lines = said(p);
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	/** The number on one line of the player's sidebar. */
	static int sidebar(Player p, String line) {
		return p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getEntries().get("\u00a7b" + line + ":").getScore();
	}

	/** Types each command of the pairs and checks the answer that comes last. */
	void answers(Player p, String[][] cases) {
		for (String[] c : cases) {
			type(p, "/oitb " + c[0]);
			assertEquals(c[1], last(p));
		}
	}

	YamlConfiguration file(String name) {
		return YamlConfiguration.loadConfiguration(new File(folder, "plugins/OneInTheBattle/" + name));
	}

	/** An arena with its lobby at 10 64 10 and spawns at 20 64 20 and 30 64 30. */
	void arena(String name, int min, int max, String type) {
		type(admin, "/oitb create " + name + " " + min + " " + max + " " + type);
		type(move(admin, 10.5, 64, 10.5), "/oitb setlobby " + name);
		type(move(admin, 20, 64, 20), "/oitb addspawn " + name);
		type(move(admin, 30, 64, 30), "/oitb addspawn " + name);
		move(admin, 0, 64, 0);
	}

	/** Players joined to the arena and the countdown run out. */
	void game(String name, Player... players) {
		for (Player p : players) {
			type(p, "/oitb join " + name);
		}
		seconds(30);
	}
}
