// Stand-in for the game server: it loads a plugin from its jar, keeps the players and worlds, hands
// typed commands and player actions to the plugin as events, and advances the clock. Only what the
// plugin and the console need; no network, physics or rendering.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final ConsoleCommandSender console;
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Player> online = new ArrayList<Player>();
	private final Map<String, Object[]> commands = new LinkedHashMap<String, Object[]>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	/** A server whose plugins keep their data in folder/plugins; out prints every message and error. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = new ConsoleCommandSender(out);
		world("world");
		Bukkit.setServer(this);
	}

	/** Loads a plugin from its jar or class folder: plugin.yml, then its main class, then onEnable. */
	public JavaPlugin loadPlugin(File jar) throws Exception {
		PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader());
		URL description = loader.findResource("plugin.yml");
		if (description == null) {
			throw new IllegalArgumentException(jar + " holds no plugin.yml");
		}
		YamlConfiguration yml;
		try (InputStream in = description.openStream()) {
			yml = YamlConfiguration.loadConfiguration(in);
		}
		String name = yml.getString("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(new File(folder, "plugins"), name), loader);
		ConfigurationSection section = yml.getConfigurationSection("commands");
		for (String label : section == null ? new ArrayList<String>() : section.getKeys(false)) {
			Command command = new Command(yml.getStringList("commands." + label + ".aliases"));
			commands.put(label.toLowerCase(), new Object[] { plugin, command });
			for (String alias : command.getAliases()) {
				commands.put(alias.toLowerCase(), new Object[] { plugin, command });
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/** Loads the plugin's own classes before the server's, so each load starts afresh. */
	static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL url, ClassLoader parent) {
			super(new URL[] { url }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					try {
						loaded = findClass(name);
					} catch (ClassNotFoundException e) {
						loaded = super.loadClass(name, false);
					}
				}
				return loaded;
			}
		}
	}

	/** Calls onDisable of every plugin, as a server does when it stops. */
	public void shutdown() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
		pluginManager.clear();
	}

	public void reportError(String what, Throwable error) {
		out.println("[server] " + what + ": " + error);
		error.printStackTrace();
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
	public ConsoleCommandSender getConsoleSender() { return console; }
	public World getWorld(String name) { return worlds.get(name); }

	/** The world of that name, made when it is new. */
	public World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	/** The online player of that name, ignoring case. */
	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(name);
	}

	public int broadcastMessage(String message) {
		for (Player player : online) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
		return online.size();
	}

	public Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(size, title);
	}

	public void callEvent(Event event) {
		pluginManager.callEvent(event);
	}

	/** A player joins the server; one who was here before comes back as they left. */
	public Player join(String name) {
		Player player = players.computeIfAbsent(name.toLowerCase(), key -> new Player(name, new Location(world("world"), 0.5, 64, 0.5), out));
		if (!online.contains(player)) {
			online.add(player);
			callEvent(new PlayerJoinEvent(player));
		}
		return player;
	}

	public void quit(Player player) {
		callEvent(new PlayerQuitEvent(player));
		online.remove(player);
	}

	/** Runs a command line, without its slash, for the sender; an unknown label gets a server message. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Object[] entry = commands.get(words[0].toLowerCase());
		if (entry == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return ((JavaPlugin) entry[0]).onCommand(sender, (Command) entry[1], words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			reportError("Unhandled exception executing command '" + line + "'", e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			return false;
		}
	}

	/** A player types a line: a command goes through PlayerCommandPreprocessEvent first, else it is chat. */
	public void type(Player player, String line) {
		if (line.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
			callEvent(event);
			if (!event.isCancelled()) {
				dispatchCommand(player, line.substring(1));
			}
			return;
		}
		PlayerChatEvent event = new PlayerChatEvent(player, line);
		callEvent(event);
		if (!event.isCancelled()) {
			broadcastMessage(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
		}
	}

	/** Advances the clock; hit protection wears off, lit TNT burns down and explodes when its fuse ends. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			scheduler.tick();
			for (Player player : online) {
				player.setNoDamageTicks(Math.max(0, player.getNoDamageTicks() - 1));
			}
			for (World world : worlds.values()) {
				for (Entity entity : new ArrayList<Entity>(world.entities)) {
					if (entity instanceof TNTPrimed) {
						TNTPrimed tnt = (TNTPrimed) entity;
						tnt.setFuseTicks(tnt.getFuseTicks() - 1);
						if (tnt.getFuseTicks() <= 0) {
							world.entities.remove(tnt);
							explode(tnt);
						}
					}
				}
			}
		}
	}

	private void explode(TNTPrimed tnt) {
		Location at = tnt.getLocation();
		List<Block> blocks = new ArrayList<Block>();
		for (int x = -2; x <= 2; x++) {
			for (int y = -2; y <= 2; y++) {
				for (int z = -2; z <= 2; z++) {
					Block block = at.getWorld().getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z);
					if (block.getType() != Material.AIR) {
						blocks.add(block);
					}
				}
			}
		}
		EntityExplodeEvent event = new EntityExplodeEvent(tnt, blocks);
		callEvent(event);
		if (!event.isCancelled()) {
			for (Block block : event.blockList()) {
				block.setType(Material.AIR);
			}
		}
	}

	/** The shooter uses one arrow, which hits the target; false when the shooter has no arrow. */
	public boolean shoot(Player shooter, Player target) {
		int slot = shooter.getInventory().first(Material.ARROW);
		if (slot < 0) {
			return false;
		}
		ItemStack arrows = shooter.getInventory().getItem(slot);
		arrows.setAmount(arrows.getAmount() - 1);
		if (arrows.getAmount() == 0) {
			shooter.getInventory().setItem(slot, null);
		}
		damage(target, new EntityDamageByEntityEvent(new Arrow(shooter), target, DamageCause.PROJECTILE, 6));
		return true;
	}

	public void fall(Player player, double damage) {
		damage(player, new EntityDamageEvent(player, DamageCause.FALL, damage));
	}

	/** Applies the damage unless the victim is still protected from a hit or it is cancelled; at no health the player dies and plays on as the handlers left them. */
	private void damage(Player victim, EntityDamageEvent event) {
		if (victim.getNoDamageTicks() > 0) {
			return;
		}
		callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		victim.setHealth(victim.getHealth() - event.getDamage());
		if (victim.getHealth() > 0) {
			return;
		}
		victim.setHealth(0);
		Player killer = null;
		if (event instanceof EntityDamageByEntityEvent && ((EntityDamageByEntityEvent) event).getDamager() instanceof Arrow) {
			Entity shooter = ((Arrow) ((EntityDamageByEntityEvent) event).getDamager()).getShooter();
			killer = shooter instanceof Player ? (Player) shooter : null;
		}
		victim.setKiller(killer);
		List<ItemStack> drops = new ArrayList<ItemStack>();
		for (ItemStack item : victim.getInventory().getContents()) {
			if (item != null) {
				drops.add(item);
			}
		}
		PlayerDeathEvent death = new PlayerDeathEvent(victim, drops, victim.getName() + (killer == null ? " died" : " was shot by " + killer.getName()));
		callEvent(death);
		if (death.getDeathMessage() != null) {
			broadcastMessage(death.getDeathMessage());
		}
		if (victim.getHealth() <= 0) {
			victim.setHealth(20);
		}
	}

	public void hunger(Player player) {
		FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, player.getFoodLevel() - 1);
		callEvent(event);
		if (!event.isCancelled()) {
			player.setFoodLevel(event.getFoodLevel());
		}
	}

	/** The player drops the held stack. */
	public void drop(Player player) {
		int slot = player.getInventory().getHeldItemSlot();
		ItemStack item = player.getInventory().getItem(slot);
		if (item == null) {
			return;
		}
		PlayerDropItemEvent event = new PlayerDropItemEvent(player);
		callEvent(event);
		if (!event.isCancelled()) {
			player.getInventory().setItem(slot, null);
		}
	}

	public void pickup(Player player, ItemStack item) {
		PlayerPickupItemEvent event = new PlayerPickupItemEvent(player);
		callEvent(event);
		if (!event.isCancelled()) {
			player.getInventory().addItem(item);
		}
	}

	public boolean place(Player player, Block block, Material type) {
		BlockPlaceEvent event = new BlockPlaceEvent(block, player);
		callEvent(event);
		if (!event.isCancelled()) {
			block.setType(type);
		}
		return !event.isCancelled();
	}

	/** Places a sign and writes the lines that the SignChangeEvent leaves onto it. */
	public void placeSign(Player player, Block block, String[] lines) {
		if (!place(player, block, Material.SIGN_POST)) {
			return;
		}
		SignChangeEvent event = new SignChangeEvent(block, player, lines);
		callEvent(event);
		if (!event.isCancelled()) {
			Sign sign = (Sign) block.getState();
			for (int i = 0; i < 4; i++) {
				sign.setLine(i, event.getLine(i));
			}
			sign.update();
		}
	}

	public void breakBlock(Player player, Block block) {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		callEvent(event);
		if (!event.isCancelled()) {
			block.setType(Material.AIR);
		}
	}

	/** A right click on the block, or on the air when block is null. */
	public void rightClick(Player player, Block block) {
		callEvent(new PlayerInteractEvent(player, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, block));
	}

	/** Clicks a raw slot of the open inventory; slots past it are the player's own. */
	public void clickSlot(Player player, int rawSlot) {
		Inventory open = player.getOpenInventory();
		if (open == null) {
			return;
		}
		ItemStack item = rawSlot < open.getSize() ? open.getItem(rawSlot) : player.getInventory().getItem(rawSlot - open.getSize());
		callEvent(new InventoryClickEvent(player, open, rawSlot, item == null ? new ItemStack(Material.AIR) : item));
	}
}
