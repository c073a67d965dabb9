// Stand-in for the game server's console: it loads the plugin from its jar, then reads lines from
// standard input and plays the server's part for them, printing every message a player gets.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

/**
 * Drives the imitation server from text: main loads the plugin jar, then passes each trimmed input
 * line to run until input ends or a line reads stop, and then shuts the server down. run skips
 * blank lines and lines starting with #, and handles help, console, wait, look and join itself.
 * For every other word it first looks up the named online player. A RuntimeException from any line
 * is printed after a question mark, and reading goes on.
 */
public class Console {
	static final String HELP = String.join("\n",
			"join <player> | quit <player> | op <player> | perm <player> <node>",
			"move <player> <x> <y> <z> [world] | gamemode <player> <mode> | say <player> </command or chat>",
			"sign <player> <x> <y> <z> <line1>|<line2>|<line3>|<line4> | click <player> [<x> <y> <z>]",
			"break <player> <x> <y> <z> | place <player> <x> <y> <z> | hold <player> <slot>",
			"shoot <player> <target> | fall <player> <damage> | hunger <player> | drop <player> | pickup <player>",
			"slot <player> <n> | show <player> | look <x> <y> <z> [world] | console <command> | wait <seconds> | stop");

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: java -jar stubs/target/server.jar <plugin jar> [server folder]");
			return;
		}
		PrintStream out = System.out;
		Server server = new Server(new File(args.length > 1 ? args[1] : "."), out);
		server.loadPlugin(new File(args[0]));
		out.println("Plugin loaded. Type help for the words.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				run(server, line.trim(), out);
			} catch (RuntimeException e) {
				out.println("? " + e.getMessage() + " (type help)");
			}
		}
		server.shutdown();
	}

	static void run(Server server, String line, PrintStream out) {
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		String[] w = line.split(" +");
		if (w[0].equals("help")) {
			out.println(HELP);
			return;
		}
		if (w[0].equals("console")) {
			server.dispatchCommand(server.getConsoleSender(), line.substring(8).trim().replaceFirst("^/", ""));
			return;
		}
		if (w[0].equals("wait")) {
			// Seconds become ticks at 20 a second, rounded: wait 1.5 advances 30 ticks.
			server.tick((int) Math.round(Double.parseDouble(w[1]) * 20));
			return;
		}
		if (w[0].equals("look")) {
			Block block = server.world(w.length > 4 ? w[4] : "world").getBlockAt((int) num(w[1]), (int) num(w[2]), (int) num(w[3]));
			out.println(block.getType());
			for (int i = 0; block.getState() instanceof Sign && i < 4; i++) {
				out.println("  " + ChatColor.stripColor(((Sign) block.getState()).getLine(i)));
			}
			return;
		}
		if (w[0].equals("join")) {
			server.join(w[1]);
			return;
		}
		Player p = server.getPlayer(w[1]);
		if (p == null) {
			throw new IllegalArgumentException("no player " + w[1] + " online");
		}
		switch (w[0]) {
		case "quit": server.quit(p); break;
		case "op": p.setOp(true); break;
		case "perm": p.addPermission(w[2]); break;
		case "move": p.teleport(new Location(server.world(w.length > 5 ? w[5] : p.getWorld().getName()), num(w[2]), num(w[3]), num(w[4]))); break;
		case "gamemode": p.setGameMode(GameMode.valueOf(w[2].toUpperCase())); break;
		case "say": server.type(p, line.split(" +", 3)[2]); break;
		case "sign": server.placeSign(p, block(p, w), Arrays.copyOf(line.split(" +", 6)[5].split("\\|", -1), 4)); break;
		case "click": server.rightClick(p, w.length > 4 ? block(p, w) : null); break;
		case "break": server.breakBlock(p, block(p, w)); break;
		case "place": server.place(p, block(p, w), Material.STONE); break;
		case "hold": p.getInventory().setHeldItemSlot(Integer.parseInt(w[2])); break;
		case "shoot":
			if (!server.shoot(p, server.getPlayer(w[2]))) {
				out.println(p.getName() + " has no arrow to shoot");
			}
			break;
		case "fall": server.fall(p, num(w[2])); break;
		case "hunger": server.hunger(p); break;
		case "drop": server.drop(p); break;
		case "pickup": server.pickup(p, new ItemStack(Material.STONE)); break;
		case "slot": server.clickSlot(p, Integer.parseInt(w[2])); break;
		case "show": show(p, out); break;
		default: throw new IllegalArgumentException("unknown word " + w[0]);
		}
	}

	static double num(String text) {
		return Double.parseDouble(text);
	}

	static Block block(Player p, String[] w) {
		return p.getWorld().getBlockAt((int) num(w[2]), (int) num(w[3]), (int) num(w[4]));
	}

	static void show(Player p, PrintStream out) {
		out.println(p.getName() + " at " + p.getLocation() + ", " + p.getGameMode() + ", health " + p.getHealth() + ", food " + p.getFoodLevel());
		items("inventory (held slot " + p.getInventory().getHeldItemSlot() + ")", p.getInventory().getContents(), out);
		items("armour (boots, leggings, chestplate, helmet)", p.getInventory().getArmorContents(), out);
		Inventory open = p.getOpenInventory();
		if (open != null) {
			items("open inventory \"" + ChatColor.stripColor(open.getName()) + "\"", open.getContents(), out);
		}
		Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		if (sidebar != null) {
			out.println("sidebar " + ChatColor.stripColor(sidebar.getDisplayName()));
			for (Map.Entry<String, Score> entry : sidebar.getEntries().entrySet()) {
				out.println("  " + ChatColor.stripColor(entry.getKey()) + " " + entry.getValue().getScore());
			}
		}
	}

	static void items(String title, ItemStack[] items, PrintStream out) {
		out.println(title + ":");
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].getType() != Material.AIR) {
				out.println("  " + i + ": " + items[i]);
			}
		}
	}
}
