// Stand-in for the game server's player: what the plugin reads and changes, and every message kept.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Messages go to a PrintStream and are not sent to a client, and several setters only store their
 * value or have empty bodies.
 */
public class Player extends Entity implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory;
	private boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;
	private double health = 20;
	private int foodLevel = 20;
	private int fireTicks;
	private boolean allowFlight;
	private boolean flying;
	private int noDamageTicks;
	private float fallDistance;
	private Player killer;
	private Inventory openInventory;
	private Scoreboard scoreboard = new Scoreboard();

	public Player(String name, Location location, PrintStream out) {
		this.name = name;
		this.out = out;
		this.inventory = new PlayerInventory(name);
		teleport(location);
	}

	public String getName() { return name; }
	public String getDisplayName() { return name; }

	/**
	 * Writes the message with its colour codes stripped and the player's name in brackets in
	 * front.
	 */
	public void sendMessage(String message) {
		out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	/** True for a node granted to this player, and for any node when the player is op. */
	public boolean hasPermission(String node) { return op || permissions.contains(node); }
	public void addPermission(String node) { permissions.add(node); }
	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }

	public boolean performCommand(String line) {
		return Bukkit.getServer().dispatchCommand(this, line);
	}

	public PlayerInventory getInventory() { return inventory; }
	/**
	 * The empty body does nothing, where the server resends the inventory to the client.
	 */
	public void updateInventory() { }

	/** The stack in the held hotbar slot; an AIR stack when the hand is empty. */
	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	public void openInventory(Inventory inventory) { openInventory = inventory; }
	public void closeInventory() { openInventory = null; }
	/**
	 * Gives null after closeInventory, where the server's player returns an InventoryView.
	 */
	public Inventory getOpenInventory() { return openInventory; }
	public GameMode getGameMode() { return gameMode; }
	public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
	public double getHealth() { return health; }
	/**
	 * Takes any value without a range check, where the server's setHealth throws for a value below
	 * zero or above the maximum health.
	 */
	public void setHealth(double health) { this.health = health; }
	public int getFoodLevel() { return foodLevel; }
	public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
	public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }
	public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
	public void setFlying(boolean flying) { this.flying = flying; }
	/** No effects: nothing in the stand-in gives one. */
	public List<PotionEffect> getActivePotionEffects() { return new ArrayList<PotionEffect>(); }
	/**
	 * Empty body: effects are never removed here.
	 */
	public void removePotionEffect(PotionEffectType type) { }
	public int getNoDamageTicks() { return noDamageTicks; }
	public void setNoDamageTicks(int noDamageTicks) { this.noDamageTicks = noDamageTicks; }
	public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
	public Player getKiller() { return killer; }
	public void setKiller(Player killer) { this.killer = killer; }
	public Scoreboard getScoreboard() { return scoreboard; }
	public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
	public void playSound(Location location, Sound sound, float volume, float pitch) { }
}
