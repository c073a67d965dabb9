/*
 * Runs a free-for-all bow and sword arena game on a Bukkit server. One plugin class handles the
 * /oitb commands, keeps four extra YAML files (arenas, players, signs, ranks) next to the main
 * config, and moves each arena from lobby through countdown and play to its end. onCommand reads
 * and writes those files and the shared name-keyed maps, while Arena objects in Arena.arenaObjects
 * carry each arena's player list and its starting and in-game flags, found by exact name through
 * getArena. A join snapshots the player's inventory, armour and location and records the arena in
 * pmap; leave, win, endArena and onDisable clear the player and restore from those snapshots. When
 * a lobby reaches minPlayers, a once-a-second countdown calls startArena, which deals spawns and
 * kits and starts startEndTimer; the match ends through endArena on timeout or stop, or through
 * win when leave leaves one player.
 */
package me.midelix.oitb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class main extends JavaPlugin {

	/**
	 * Shared server logger; the plugin writes its enable, disable and file-save failure lines
	 * here.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public static main plugin;

	/**
	 * Chat prefix put before almost every message; it ends in gold, so text appended after it is
	 * gold unless recoloured.
	 */
	String oitb = ChatColor.DARK_AQUA + "[OITB] " + ChatColor.GOLD;
	/**
	 * Both canned replies reuse the prefix: noperm after a failed permission check, nocmd when a
	 * player-only subcommand comes from the console.
	 */
	String noperm = oitb + "You dont have permission to do this!";
	String nocmd = oitb + "This command may only be used by a player!!";
	/**
	 * Inventory contents taken at join, keyed by player name, and written back by leave, win,
	 * endArena and onDisable; a later join replaces the entry with put.
	 */
	public HashMap<String, ItemStack[]> items = new HashMap<String, ItemStack[]>();
	/**
	 * Armour taken at join alongside items and restored the same way through setArmorContents.
	 */
	public HashMap<String, ItemStack[]> armour = new HashMap<String, ItemStack[]>();
	/**
	 * Where each player stood when joining; every exit path teleports the player back here.
	 */
	public HashMap<String, Location> location = new HashMap<String, Location>();
	/**
	 * Player name to the lowercased name of the arena joined. Leave, lobby, tokens and checkBuy
	 * resolve the arena through it, and a missing entry gives getArena(null), which matches no
	 * arena and returns null, the "not in a game" case.
	 */
	public HashMap<String, String> pmap = new HashMap<String, String>();
	/**
	 * Per-player value that leave, win and endArena remove when a player exits a match.
	 */
	public HashMap<String, Integer> death = new HashMap<String, Integer>();
	/**
	 * Per-match counter shown on the in-game sidebar; updateScoreboard stores 0 for any player
	 * without an entry, and every exit path removes it.
	 */
	public HashMap<String, Integer> killstreak = new HashMap<String, Integer>();
	/**
	 * Per-match death counter, seeded with 0 by updateScoreboard and removed on every exit path,
	 * like killstreak.
	 */
	public HashMap<String, Integer> deathscounter = new HashMap<String, Integer>();
	/**
	 * Per-match kill counts; besides the sidebar, win reads it to pick the winner of a kills
	 * arena, so entries must still be present when win runs.
	 */
	public HashMap<String, Integer> killscounter = new HashMap<String, Integer>();

	/**
	 * Names of everyone in an arena, waiting or playing. Join refuses anyone listed here or in
	 * lobby, onDisable restores everyone listed, and Rankup sends rank messages to these players
	 * when not broadcasting server-wide.
	 */
	ArrayList<String> game = new ArrayList<String>();
	/**
	 * Names still waiting before their arena starts; join adds them, startArena and leave remove
	 * them.
	 */
	ArrayList<String> lobby = new ArrayList<String>();
	
	/**
	 * First arguments accepted by onCommand, compared after lowercasing. A subcommand missing from
	 * this list is answered as unknown before its branch is reached, so a new one must be added
	 * both here and to the dispatch chain.
	 */
	List<String> commands = Arrays.asList("join","leave", "list", "stats", "shop", "create", "delete", "reload", "addspawn", 
			"setlobby", "tokens", "start", "stop", "enable", "disable", "setgloballobby", "lobby");

	

	/**
	 * Startup order matters: the listener is registered, then the main config, arenas.yml and
	 * players.yml are loaded and saved with their defaults, then loadArenas builds Arena objects
	 * before signs are read, because updateSigns looks arenas up by sign key. Ranks come last.
	 */
	public void onEnable() {
		logger.info("[OneInTheBattle] Has Been Enabled!");
		// The listener receives this instance so it can reach the maps and helpers defined here.
		getServer().getPluginManager().registerEvents(new listener(this),this);
		// Getting Config

		getConfig().options().copyDefaults(true);
		// copyDefaults followed by saveConfig writes any config keys the file lacks back to disk,
		// so later getString and getBoolean calls see the bundled values.
		saveConfig();
		
		// Getting Arenas

		reloadArenasConfig();
		// Each extra file is reloaded from disk, given its top-level section as a default, and
		// saved straight away.
		getArenasConfig().addDefault("Arenas", null);
		getArenasConfig().options().copyDefaults(true);
		getArenasConfig().options().copyHeader(true);
		saveArenasConfig();

		// Getting Player Config

		reloadPlayersConfig();
		getPlayersConfig().addDefault("Players", null);
		getPlayersConfig().options().copyDefaults(true);
		getPlayersConfig().options().copyHeader(true);
		savePlayersConfig();
		
		//Getting Arenas

		loadArenas();
		// Signs are loaded only after loadArenas, since each sign entry is matched to an Arena
		// object by its key.
		reloadSignsConfig();
		getSignsConfig().addDefault("Signs", null);
		saveSignsConfig();
		updateSigns();
		
		// Getting Ranks

		reloadRanksConfig();
		getRanksConfig().addDefault("Ranks", null);
		// The rank ladder is seeded only when ranks.yml has no Ranks section, so values an admin
		// edited survive restarts. Defaults: Starter at 50 exp, Pro 200, Skilled 400, Elite 700,
		// gifting 50, 100, 150 and 200 tokens.
		if(getRanksConfig().getConfigurationSection("Ranks") == null){
			getRanksConfig().set("Ranks.Starter.Exp", 50);
	        getRanksConfig().set("Ranks.Pro.Exp", 200);
	        getRanksConfig().set("Ranks.Skilled.Exp", 400);
	        getRanksConfig().set("Ranks.Elite.Exp", 700);
	        getRanksConfig().set("Ranks.Starter.Tokens-Gift", 50);
	        getRanksConfig().set("Ranks.Pro.Tokens-Gift", 100);
	        getRanksConfig().set("Ranks.Skilled.Tokens-Gift", 150);
	        getRanksConfig().set("Ranks.Elite.Tokens-Gift", 200);
		}
		saveRanksConfig();
		
	}

	/**
	 * Shutdown sends every player in the game list home: fresh scoreboard, emptied inventory and
	 * armour, full health and food, no fire, saved inventory and armour restored, teleport to the
	 * saved location and the configured gamemode.
	 */
	public void onDisable() {
		logger.info("[OneInTheBattle] Has Been Disabled!");
		if(game.size() != 0){
			for (String gameplayers : game) {
				// Each player is looked up by name again for every call; the name comes from the
				// game list filled by join.
				ScoreboardManager manager = Bukkit.getScoreboardManager();
				Bukkit.getPlayer(gameplayers).setScoreboard(manager.getNewScoreboard());
				Bukkit.getPlayer(gameplayers).getInventory().clear();
				Bukkit.getPlayer(gameplayers).getInventory().setBoots(new ItemStack(Material.AIR));
				Bukkit.getPlayer(gameplayers).getInventory().setLeggings(new ItemStack(Material.AIR));
				Bukkit.getPlayer(gameplayers).getInventory().setChestplate(new ItemStack(Material.AIR));
				Bukkit.getPlayer(gameplayers).getInventory().setHelmet(new ItemStack(Material.AIR));
				Bukkit.getPlayer(gameplayers).setHealth(20);
				Bukkit.getPlayer(gameplayers).setFoodLevel(20);
				Bukkit.getPlayer(gameplayers).setFireTicks(0);
				Bukkit.getPlayer(gameplayers).sendMessage(oitb + "Server have been reloaded, due to that you have been sended back to the spawn!");
				// The saved contents are applied only after the clear and armour reset above, so
				// the player ends up with the items held before joining.
				Bukkit.getPlayer(gameplayers).getInventory().setContents(items.get(Bukkit.getPlayer(gameplayers).getName()));
				Bukkit.getPlayer(gameplayers).getInventory().setArmorContents(armour.get(Bukkit.getPlayer(gameplayers).getName()));
				Bukkit.getPlayer(gameplayers).teleport(location.get(Bukkit.getPlayer(gameplayers).getName()));
				savePlayersConfig();

				try{
					// The gamemode name comes from config and is uppercased for GameMode.valueOf.
					// An unknown name throws IllegalArgumentException and a missing key makes
					// toUpperCase throw; both land in the catch and only message the player.
					Bukkit.getPlayer(gameplayers).setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
				}catch(Exception e){
					Bukkit.getPlayer(gameplayers).sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");
				}

			}
		}
		// Signs are refreshed once, after all players are restored.
		updateSigns();
	}


	/**
	 * Handles every /oitb subcommand in one if-else chain keyed on args[0]. Returning false makes
	 * Bukkit show the command's usage text; permission failures return false, while most
	 * validation failures return true after their own message.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {


		// Only these two labels are handled, compared ignoring case; any other label goes straight
		// to the final return false.
		if (commandLabel.equalsIgnoreCase("OneInTheBattle") || commandLabel.equalsIgnoreCase("oitb")){
			// With no arguments the full help list is printed, player and admin commands alike,
			// without permission checks.
			if (args.length == 0) {
				sender.sendMessage(ChatColor.AQUA + " -=-=-=-= " + ChatColor.DARK_AQUA + " OneInTheBattle " + ChatColor.AQUA + " =-=-=-=-");
				sender.sendMessage(ChatColor.GREEN + "                  [Default Commands]");
				sender.sendMessage(oitb + "/oitb" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Main command!");
				sender.sendMessage(oitb + "/oitb Join" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Join Arena Command!");
				sender.sendMessage(oitb + "/oitb Leave" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Leave Arena Command!");
				sender.sendMessage(oitb + "/oitb List" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Shows a list of arenas!");
				sender.sendMessage(oitb + "/oitb Stats" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Shows stats of a player!");
				sender.sendMessage(oitb + "/oitb Shop" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Shows the shop!");
				sender.sendMessage(ChatColor.RED + "                  [Admin Commands]");
				sender.sendMessage(oitb + "/oitb Create" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Creating arena command!");
				sender.sendMessage(oitb + "/oitb Delete" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Deleting arena command!");
				sender.sendMessage(oitb + "/oitb Reload" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Reloads all config files!");
				sender.sendMessage(oitb + "/oitb Addspawn" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Adds spawns for arenas!");
				sender.sendMessage(oitb + "/oitb Setlobby" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Sets the arena lobby!");
				sender.sendMessage(oitb + "/oitb Tokens" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Add/Set/Remove Players Tokens!");
				sender.sendMessage(oitb + "/oitb Start | Stop" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Force starts/end an arena!");
				sender.sendMessage(oitb + "/oitb Enable | Disable" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Enables/Disables an arena!");
				sender.sendMessage(oitb + "/oitb Setgloballobby" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Sets the global lobby!");
				sender.sendMessage(oitb + "/oitb Lobby" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Teleports the player to Global-lobby!");

			}

			else if (!commands.contains(args[0].toLowerCase())) {
				// Catches anything not in the commands list before any branch runs, so the
				// branches below only see listed words.
				sender.sendMessage(oitb + "Unknown command! use /oitb for a list of commands!");
			}

			else if(args[0].equalsIgnoreCase("create")) {
				// Creating an arena needs oitb.create and four more arguments: name, minimum,
				// maximum and type.
				if(!sender.hasPermission("oitb.create")) {
					sender.sendMessage(noperm);
					return false;
				}
				// args.length <= 4 rejects anything shorter than create name min max type, so
				// indexing args[4] afterwards is in range. Example: "/oitb create arena1 2 8" has
				// length 4 and gets the usage line.
				if(args.length <= 4 || args[2].isEmpty() || args[3].isEmpty() || args[4].isEmpty()) {
					sender.sendMessage(oitb + "Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers> <Type>");
					return true;
				}

				// Arena names are stored and looked up lowercased, so "Arena1" and "arena1" count
				// as the same arena.
				if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())) {
					sender.sendMessage(oitb + "This arena already exists!");
					return true;
				}
				try{
					// Parsed only to validate; the number is parsed again with Integer.valueOf
					// when written.
					Integer.parseInt(args[2]);
				}catch (NumberFormatException nfe){
					sender.sendMessage(oitb + "Min players must be a number!");
					return true;
				}

				// The minimum must be at least 2; join also refuses arenas whose stored minimum is
				// lower.
				if(Integer.valueOf(args[2]) < 2) {
					sender.sendMessage(oitb + "Min players must be 2 or more!");
					return true;
				}

				try{
					Integer.parseInt(args[3]);
				}catch (NumberFormatException nfe){
					sender.sendMessage(oitb + "Max players must be a number!");
					return true;
				}

				// The type is stored lowercased; win treats "lifes" as last players standing and
				// anything else as highest kill count.
				if(!args[4].equalsIgnoreCase("kills") && !args[4].equalsIgnoreCase("lifes")){
					sender.sendMessage(oitb + "The arena type must be KILLS or LIFES");
					return true;
				}

				try{
					// A new arena starts enabled, with a 30 second start countdown and a 300
					// second match length; both are read back each time the countdown and end
					// timer start.
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".Enabled", true);
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".minPlayers", Integer.valueOf(args[2]));
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".maxPlayers", Integer.valueOf(args[3]));
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".type", args[4].toLowerCase());
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".timer", 30);
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".endTimer", 300);
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints.x", null);
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints.y", null);
					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints.z", null);
					saveArenasConfig();
					sender.sendMessage(oitb + "You have created the arena " + ChatColor.AQUA + args[1].toLowerCase());
					// loadArenas scans all saved arena keys before the new name is turned into an
					// Arena object.
					loadArenas();
					new Arena(args[1].toLowerCase());
				} catch(Exception e){
					// Any exception while writing, saving or building the Arena object ends here
					// with a usage line.
					sender.sendMessage(oitb + "Something is wrong! Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers>");
				}
			}

			else if(args[0].equalsIgnoreCase("setlobby")) {
				// Only a player can set a lobby, because the position is taken from the sender's
				// own location.
				if(sender instanceof Player){
					Player p = (Player) sender;
					if(!p.hasPermission("oitb.setlobby")) {
						p.sendMessage(noperm);
						return false;

					}

					// With only "setlobby" given there is no arena name to index, so the usage
					// line is sent first.
					if(args.length == 1){
						p.sendMessage(oitb + "Usage: /oitb setlobby <Arena-Name>");
						return true;
					}

					if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase()))	{
						p.sendMessage(oitb + "Couldn't find that arena!");
						return true;
					}


					// The lobby stores exact doubles plus pitch and yaw. Join reads the position back
					// exactly, and pitch and yaw with getInt, which truncates them toward zero.
					getArenasConfig().set("Arenas." +args[1].toLowerCase() + ".lobby.world", p.getWorld().getName());
					getArenasConfig().set("Arenas." +args[1].toLowerCase() + ".lobby.x", p.getLocation().getX());
					getArenasConfig().set("Arenas." +args[1].toLowerCase() + ".lobby.y", p.getLocation().getY());
					getArenasConfig().set("Arenas." +args[1].toLowerCase() + ".lobby.z", p.getLocation().getZ());
					getArenasConfig().set("Arenas." +args[1].toLowerCase() + ".lobby.pitch", p.getLocation().getPitch());
					getArenasConfig().set("Arenas." +args[1].toLowerCase() + ".lobby.yaw", p.getLocation().getYaw());
					// The confirmation shows block coordinates even though the stored values are
					// the exact doubles.
					p.sendMessage(oitb + "You have set the arena " + ChatColor.AQUA + args[1] + ChatColor.GOLD + " lobby to " + ChatColor.AQUA
							+ p.getLocation().getBlockX()+ ChatColor.GOLD + ", "+ ChatColor.AQUA + p.getLocation().getBlockY() + ChatColor.GOLD
							+ ", " + ChatColor.AQUA + p.getLocation().getBlockZ());
					// Nothing reaches disk until this save.
					saveArenasConfig();

				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("addspawn")) {
				// Spawns also come from the player's position, so the console is refused.
				if(sender instanceof Player){
					Player p = (Player) sender;
					if(!p.hasPermission("oitb.addspawn")) {
						p.sendMessage(noperm);
						return false;
					}
					if(args.length == 1){
						p.sendMessage(oitb + "Usage: /oitb addspawn <Arena-Name>");
						return true;
					}

					if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase()))
					{
						p.sendMessage(oitb + "Couldn't find that arena!");
						return true;
					}

					// The new spawn number is the count of existing spawn keys plus one. Example:
					// with spawns 1 and 2 saved the new one is 3. Numbers stay distinct only while
					// the keys run 1..n without gaps, and startArena draws from that same range.
					int spawn = getArenasConfig().getConfigurationSection("Arenas." + args[1].toLowerCase()
							+ ".spawnpoints").getKeys(false).size()+1;
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints."+spawn+".world", p.getLocation().getWorld().getName());
						// Spawns store block coordinates as ints and no pitch or yaw, unlike the
						// lobby, which keeps exact doubles.
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints."+spawn+".x", p.getLocation().getBlockX());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints."+spawn+".y", p.getLocation().getBlockY());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints."+spawn+".z", p.getLocation().getBlockZ());
						
						p.sendMessage(oitb + "You have added the spawn " + ChatColor.AQUA + spawn + ChatColor.GOLD + " To the arena "
								+ ChatColor.AQUA + args[1].toLowerCase());

						saveArenasConfig();

				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("delete")) {
				// Deleting needs oitb.delete and an existing arena; the whole arena subtree is
				// removed from arenas.yml.
				if(!sender.hasPermission("oitb.delete")) {
					sender.sendMessage(noperm);
					return false;

				}
				if(args.length == 1){
					sender.sendMessage(oitb + "Usage: /oitb delete <Arena-Name>");
					return true;
				}

				if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase()))
				{
					sender.sendMessage(oitb + "The arena " + ChatColor.AQUA + args[1].toLowerCase() + ChatColor.GOLD + " doesn't exist!");
					return true;
				}

				// Setting the path to null removes the arena key with everything under it,
				// including lobby and spawns.
				getArenasConfig().set("Arenas." + args[1].toLowerCase(), null);
				saveArenasConfig();
				sender.sendMessage(oitb + "The arena " + ChatColor.AQUA + args[1].toLowerCase() + ChatColor.GOLD + " has been deleted!");
				// loadArenas then runs over the keys that remain in the file.
				loadArenas();

			}

			else if(args[0].equalsIgnoreCase("list")) {
				try{
					// Prints the key set as a bracketed list, for example "[arena1, arena2]". With
					// no Arenas section getConfigurationSection returns null, the call throws, and
					// the catch reports that no arenas exist.
					sender.sendMessage(oitb + getArenasConfig().getConfigurationSection("Arenas").getKeys(false));

				}catch(Exception e){
					sender.sendMessage(oitb + "Couldn't find any arenas!");		
				}
				
			}

			else if(args[0].equalsIgnoreCase("reload")) {

				// Reload repeats the onEnable loading sequence so edits to any of the five files
				// take effect, then redraws scoreboards for every arena.
				if(!sender.hasPermission("oitb.reload")) {
					sender.sendMessage(noperm);
					return false;
				}

		
				// Getting Config

				getConfig().options().copyDefaults(true);
				saveConfig();
				
				// Getting Arenas

				reloadArenasConfig();
				getArenasConfig().addDefault("Arenas", null);
				getArenasConfig().options().copyDefaults(true);
				getArenasConfig().options().copyHeader(true);
				saveArenasConfig();

				// Getting Player Config

				reloadPlayersConfig();
				getPlayersConfig().addDefault("Players", null);
				getPlayersConfig().options().copyDefaults(true);
				getPlayersConfig().options().copyHeader(true);
				savePlayersConfig();
				
				//Getting Arenas

				loadArenas();
				reloadSignsConfig();
				getSignsConfig().addDefault("Signs", null);
				saveSignsConfig();
				updateSigns();
				
				// Getting Ranks

				reloadRanksConfig();
				getRanksConfig().addDefault("Ranks", null);
				// Ranks are seeded again only if the section is still missing after the reload.
				if(getRanksConfig().getConfigurationSection("Ranks") == null){
					getRanksConfig().set("Ranks.Starter.Exp", 50);
			        getRanksConfig().set("Ranks.Pro.Exp", 200);
			        getRanksConfig().set("Ranks.Skilled.Exp", 400);
			        getRanksConfig().set("Ranks.Elite.Exp", 700);
			        getRanksConfig().set("Ranks.Starter.Tokens-Gift", 50);
			        getRanksConfig().set("Ranks.Pro.Tokens-Gift", 100);
			        getRanksConfig().set("Ranks.Skilled.Tokens-Gift", 150);
			        getRanksConfig().set("Ranks.Elite.Tokens-Gift", 200);
				}
				saveRanksConfig();

				sender.sendMessage(oitb + "Config files has been reloaded!");
				
				try {
					// Each arena key is looked up as an Arena; running matches get the full
					// sidebar, waiting ones the lobby sidebar. Any exception here ends the command
					// with true after the reload message has already gone out.
					for(String a : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)){
						Arena arena1 = getArena(a);
						if (arena1 != null){
							if(arena1.isInGame())
								updateScoreboard(arena1.getName());
							else
								updateScoreboardLobby(arena1.getName());
						}
					}
				} catch (Exception e) {
					return true;
					}
			}

			else if(args[0].equalsIgnoreCase("join")) {

				// Join runs a series of checks, each answering and returning true on failure,
				// before touching any player state: not already in a game, arena named and
				// existing, correct gamemode, room, not running, at least one spawn, lobby set,
				// valid minimum, enabled.
				if(sender instanceof Player){
					Player p = (Player) sender;

					// Both lists are checked so a player cannot be in two arenas, waiting or
					// playing.
					if(game.contains(p.getName()) || lobby.contains(p.getName())){
						p.sendMessage(oitb + "You are already in a game!");
						return true;
					}

					if(args.length == 1){
						p.sendMessage(oitb + "Usage: /oitb join <Arena-Name>");
						return true;
					}

					if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase()))
					{
						p.sendMessage(oitb + "Couldn't find that arena!");
						return true;
					}

					try{
						// The player must already be in the configured gamemode; a bad config
						// value is caught and the join refused with a message.
						if(p.getGameMode() != GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase())){
							p.sendMessage(oitb + "You can only join using the " + GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()) + " gamemode!");
							return true;
						}
					}catch(Exception e){
						p.sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");
						return true;
					}

					Arena arena1 = getArena(args[1].toLowerCase());

					// An arena counts as full at maxPlayers. Example: with maxPlayers 8 and 8
					// players inside, a ninth player is refused unless holding oitb.vip, which
					// skips this limit.
					if(arena1.getPlayers().size() >= getArenasConfig().getInt("Arenas." + arena1.getName() + ".maxPlayers") && !p.hasPermission("oitb.vip")){
						p.sendMessage(oitb + "This arena is full!");
						return true;
					}

					// Players can only join while the arena waits; a running match is closed.
					if(arena1.isInGame()){
						p.sendMessage(oitb + "This arena is in game!");
						return true;
					}
					
					// At least one spawn key is needed because startArena keeps drawing until it
					// hits an existing spawn.
					if(getArenasConfig().getConfigurationSection("Arenas." + arena1.getName().toLowerCase() + ".spawnpoints").getKeys(false).size() == 0){
						p.sendMessage(oitb + "This arena doesn't have enough spawn points!");
						return true;
					}

					// getString on the lobby path is non-null once setlobby has written the lobby
					// section, so null means no lobby yet.
					if(getArenasConfig().getString("Arenas." + arena1.getName().toLowerCase() + ".lobby") == null){
						p.sendMessage(oitb + "The lobby of this arena haven't been set yet!!");
						return true;
					}
					
					// Guards arenas whose minimum was edited in the file to below 2.
					if(getArenasConfig().getInt("Arenas." + arena1.getName() + ".minPlayers") < 2){
						p.sendMessage(oitb + "This arena Min players have been set incorrectly!");
						return true;
					}
					
					// Arenas saved without an Enabled flag are given true and saved before the
					// enabled check reads it.
					if (!getArenasConfig().contains("Arenas." + arena1.getName() + ".Enabled")){
						getArenasConfig().set("Arenas." + arena1.getName() + ".Enabled", true);
						saveArenasConfig();
					}

					if(!getArenasConfig().getBoolean("Arenas." + arena1.getName() + ".Enabled")){
						p.sendMessage(oitb + "This arena is disabled!");
						return true;	
					}

					// Registration writes the player into the arena's list, pmap, game and lobby,
					// then stores inventory, armour and location before the inventory is cleared
					// below, so every exit path has something to restore.
					arena1.getPlayers().add(p.getName());
					pmap.put(p.getName(), arena1.getName().toLowerCase());
					game.add(p.getName());
					lobby.add(p.getName());
					items.put(p.getName(), p.getInventory().getContents());
					armour.put(p.getName(), p.getInventory().getArmorContents());
					location.put(p.getName(), p.getLocation());
					// Creates any missing stat keys before the lobby scoreboard reads tokens and
					// wins.
					checkIsSet(p);
					p.getInventory().clear();
					p.updateInventory();
					// The position comes back exactly; getInt truncates only pitch and yaw.
					// Example: yaw 93.4 becomes 93.
					double x = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.x");
					double y = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.y");
					double z = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.z");
					int pitch = getArenasConfig().getInt("Arenas." + args[1].toLowerCase() + ".lobby.pitch");
					int yaw = getArenasConfig().getInt("Arenas." + args[1].toLowerCase() + ".lobby.yaw");
					// Location takes yaw before pitch, matching the order of the values read
					// above. The world is looked up by its saved name.
					p.teleport(new Location(Bukkit.getServer().getWorld(getArenasConfig().getString("Arenas." + args[1].toLowerCase() + ".lobby.world")), x, y, z, yaw, pitch));
					p.sendMessage(ChatColor.AQUA + " -=-=-=-= " + ChatColor.DARK_AQUA + " Arena Info " + ChatColor.AQUA + " =-=-=-=-");
					p.sendMessage(oitb + "You have joined the arena " + ChatColor.AQUA + arena1.getName());
					p.sendMessage(oitb + "Type: " + ChatColor.AQUA + getArenasConfig().getString("Arenas." + arena1.getName() + ".type"));
					p.sendMessage(oitb + "Min Players: " + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena1.getName() + ".minPlayers"));
					p.sendMessage(oitb + "Max Players: " + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena1.getName() + ".maxPlayers"));
					p.sendMessage(oitb + "A plugin made by " + ChatColor.AQUA +  "Quillon42!");
					p.sendMessage(ChatColor.AQUA + " -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-= ");
					// Every player starts the lobby in survival with no armour, full health and
					// food, no fire, no flight and no potion effects.
					p.setGameMode(GameMode.SURVIVAL);
					p.getInventory().setHelmet(new ItemStack(Material.AIR));
					p.getInventory().setChestplate(new ItemStack(Material.AIR));
					p.getInventory().setLeggings(new ItemStack(Material.AIR));
					p.getInventory().setBoots(new ItemStack(Material.AIR));
					p.setHealth(20);
					p.setFoodLevel(20);
					p.setFireTicks(0);
					p.setAllowFlight(false);
					p.setFlying(false);
					for (PotionEffect effect : p.getActivePotionEffects()) {
						p.removePotionEffect(effect.getType());
					}

					if(!arena1.isInGame())
						updateScoreboardLobby(arena1.getName());

					// Signs are refreshed so the count on this arena's sign includes the new
					// player.
					updateSigns();
	
					// Two ticks later the inventory is cleared once more and the lobby items
					// given: the rules book when Lobby-Book is true, and an emerald named Shop.
					// The task holds the player object captured at join.
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							p.getInventory().clear();
							if(getConfig().getBoolean("Lobby-Book") == true){
								ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
								BookMeta bm = (BookMeta) book.getItemMeta();
								bm.addPage(
										ChatColor.DARK_RED + "" + ChatColor.BOLD + "  OneInTheBattle  " + "\n \n" + ChatColor.DARK_BLUE + "Game Objective: \n" +  ChatColor.BLACK + "OneInTheBattle is a fun pvp game inspired from Blackops 1/2, its a free for all! " +
												"you get the ability" +
												" to insta kill others using bow or you can fight with sword \n " + ChatColor.DARK_RED + "Turn The Page Over!");
								bm.addPage(
										ChatColor.DARK_BLUE + "Bow: \n " + ChatColor.BLACK + "The bow in the game does a huge damage! it insta kills any one with 1 shot!, if you missed then your " +
												"arrow is gone, if you got a shot, you get the arrow back!" + " \n " + ChatColor.DARK_RED + "Turn The Page Over!");
								bm.addPage(
										ChatColor.DARK_BLUE + "Tokens: \n " + ChatColor.BLACK + "Tokens can be earned by killing players, tokens are very helpful unlocking new upgrades that will improve your " +
												"gameplay, to check your tokens use /oitb stats \n and to spend them use /oitb shop" + " \n " + ChatColor.DARK_RED + "Turn The Page Over!");
								bm.addPage(
										ChatColor.DARK_BLUE + "Info: \n \n" + ChatColor.BLACK + "Plugin made by: " + ChatColor.DARK_RED + " Quillon42" + " \n \n"
								+ ChatColor.DARK_BLUE + "Description: \n" + ChatColor.BLACK + "Amazing pvp plugin with very great features, its one of the best OneInTheChamber plugins out there! " +
								"very great multi arenas support and tokens system!");							

								bm.setAuthor(ChatColor.AQUA + "Quillon42");
								bm.setTitle(ChatColor.BOLD + "OneInTheBattle");
								book.setItemMeta(bm);
								p.getInventory().addItem(book);
							}

							// The emerald has the same material and display name as the one
							// startArena puts in slot 8.
							p.getInventory().addItem(setName(new ItemStack(Material.EMERALD), ChatColor.AQUA + "Shop"));
							p.updateInventory();
						}
					}, 2L);

					// Players still needed before the countdown can begin. Example: minPlayers 4
					// with 3 inside gives 1 and the reminder is sent; at or above the minimum the
					// value is 0 or less and nothing is sent.
					int PlayersLeft = ((getArenasConfig().getInt("Arenas." + arena1.getName() + ".minPlayers")) - arena1.getPlayers().size());

					// The join announcement goes to everyone in the arena, including the new
					// player, with the count over maxPlayers.
					for(String s : arena1.getPlayers()){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " has joined the arena! "
								+ ChatColor.AQUA + arena1.getPlayers().size() + ChatColor.GOLD + "/" + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena1.getName() + ".maxPlayers"));
					}

					if(PlayersLeft >= 1){
						for(String s : arena1.getPlayers()){
							Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + PlayersLeft + ChatColor.GOLD + " Players left until the game begins!");
						}
					}

					// The countdown starts only when the count equals minPlayers exactly and none
					// is running. Example: with minPlayers 2 the second join starts it; a third
					// join finds isStarting already true and starts nothing.
					if ((arena1.isStarting() == false) && (arena1.getPlayers().size() == getArenasConfig().getInt("Arenas." + arena1.getName() + ".minPlayers")) ){
						// Broadcast-Starting is compared as text, so a boolean true in config
						// still matches through its string form.
						if (getConfig().getString("Broadcast-Starting").equalsIgnoreCase("true")){
							Bukkit.broadcastMessage(oitb + "The arena " +ChatColor.AQUA + arena1.getName() + ChatColor.GOLD + " is about to start in "
									+ ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena1.getName() + ".timer"));
						}

						// The starting flag is set once, here, so that a cancel by leave is not
						// undone by a later announcement.
						arena1.setStarting(true);
						// Seconds is captured when the task is created and counts down once per
						// run. Traced with timer 30: the first run announces 30 and sets 29, and
						// the run that sees 1 announces it, drops to 0 and calls startArena, the
						// thirtieth run, about 29 seconds after the first.
						new BukkitRunnable() {
							int Seconds = getArenasConfig().getInt("Arenas." + arena1.getName() + ".timer");
							public void run() {
								// This task runs every 20 ticks, which is once a second. It
								// announces only at the full timer value and at 15, 10, 5, 4, 3, 2
								// and 1.
								if (Seconds == getArenasConfig().getInt("Arenas." + arena1.getName() + ".timer") ||Seconds == 15 || Seconds == 10 || Seconds == 5 || Seconds == 4 || Seconds == 3 || Seconds == 2 || Seconds == 1) {
								for(String s : arena1.getPlayers()){
									Bukkit.getPlayer(s).sendMessage(oitb + "Game starting in " + ChatColor.AQUA + Seconds + " " + ChatColor.GOLD + "seconds!");
									// The sound is played at the location of the player whose join
									// started the countdown, for every player in the arena.
									Bukkit.getPlayer(s).playSound(p.getLocation(), Sound.LEVEL_UP, 5, 5);	
								}
								}
								// Counting continues only while the arena is starting and not yet
								// running; leave clearing the starting flag, or a forced start
								// setting in-game, sends this task to the else branch, which
								// resets and cancels it.
								if ((arena1.isStarting() == true) && arena1.isInGame() == false){
									Seconds -= 1;		
								}else{
									Seconds = getArenasConfig().getInt("Arenas." + arena1.getName() + ".timer");
									this.cancel();
								}
								// Reaching 0 starts the arena and cancels this task, so startArena
								// is called once from here.
								if (Seconds == 0){
									startArena(arena1.getName());
									this.cancel();	
								}

							}
						}.runTaskTimer(this, 0, 20);
					}
					return true;
				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("leave")) {
				if(sender instanceof Player){
					Player p = (Player) sender;


					// The arena comes from pmap, so a player with no entry gets null and the
					// message below.
					Arena arena1 = getArena(pmap.get(p.getName()));

					if (arena1 == null){
						p.sendMessage(oitb + "You are not in any game");
						return true;
					}
					// The name is removed from both lists and from every arena's player list, not
					// only the one found through pmap.
					game.remove(p.getName());
					lobby.remove(p.getName());
					for(Arena s : Arena.arenaObjects){
						s.getPlayers().remove(p.getName());
					}

					// During a match the remaining players are told of the elimination and how
					// many are left.
					if(arena1.getPlayers().size() >= 0 && arena1.isInGame()){
						for(String s : arena1.getPlayers()){
							Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " has been eliminated!");
							Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.BOLD + ChatColor.AQUA + arena1.getPlayers().size() + ChatColor.GOLD + " PLAYERS REMAIN");
						}
					}

					// If the leaver was the second to last player in a running match, win ends it
					// for the one left; win sets in-game false and empties the arena's list, so
					// the lobby steps below then find no players to message.
					if(arena1.getPlayers().size() == 1 && arena1.isInGame()){
						win(arena1.getName());
					}

					// The test is below the minimum. Example: with minPlayers 2 and 3 waiting,
					// one leaving leaves 2, and the countdown goes on.
					if(arena1.isStarting() && arena1.getPlayers().size() < getArenasConfig().getInt("Arenas." + arena1.getName() + ".minPlayers")){
						// Remaining players are told of the cancel; clearing the starting flag
						// makes the countdown task reset and cancel on its next run.
						for(String s : arena1.getPlayers()){
							Bukkit.getPlayer(s).sendMessage(oitb + "Game has been cancelled! Not enough players");
						}
						arena1.setStarting(false);
					}

					// Outside a match the remaining players see the new count over maxPlayers, and
					// the lobby sidebar is rebuilt below.
					if(!arena1.isInGame()){
						for(String s : arena1.getPlayers()){
							Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " has left the game! "
									+ ChatColor.AQUA + arena1.getPlayers().size() + ChatColor.GOLD + "/" + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena1.getName() + ".maxPlayers"));
						}
					}
					
					if(!arena1.isInGame())
						updateScoreboardLobby(arena1.getName());

					// The leaver gets a fresh empty scoreboard, then per-match entries are removed
					// and the inventory is emptied before the saved contents and armour are put
					// back.
					ScoreboardManager manager = Bukkit.getScoreboardManager();
					p.setScoreboard(manager.getNewScoreboard());
					pmap.remove(p.getName());
					death.remove(p.getName());
					p.getInventory().clear();
					p.updateInventory();
					p.getInventory().setBoots(new ItemStack(Material.AIR));
					p.getInventory().setLeggings(new ItemStack(Material.AIR));
					p.getInventory().setChestplate(new ItemStack(Material.AIR));
					p.getInventory().setHelmet(new ItemStack(Material.AIR));
					p.sendMessage(oitb + "You have left the game!");
					p.setHealth(20);
					p.setFoodLevel(20);
					// Saved inventory, armour and location are read from the maps filled at join;
					// the entries stay in the maps until a later join replaces them.
					p.getInventory().setContents(items.get(p.getName()));
					p.getInventory().setArmorContents(armour.get(p.getName()));
					p.teleport(location.get(p.getName()));
					p.updateInventory();
					// Per-match counters are removed, so a rejoin starts again from 0 on the
					// sidebar.
					killstreak.remove(p.getName());
					deathscounter.remove(p.getName());
					killscounter.remove(p.getName());
					savePlayersConfig();
					updateSigns();

					try{
						// As at shutdown, a bad Required-Join-Gamemode value only produces a
						// message to the player.
						p.setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
					}catch(Exception e){
						p.sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");
					}

				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("stats")) {

				// With no name the sender's own stats are shown, which needs a player; with a name
				// the stored stats of that player are shown to anyone.
				if (args.length == 1){
					if (sender instanceof Player){
						Player p = (Player) sender;
						// Missing stat keys are created first, so a new player sees zeros and the
						// rank Newbie instead of empty values.
						checkIsSet(p);	
						p.sendMessage(ChatColor.AQUA + " ------ " + ChatColor.GOLD + "Your Stats " + ChatColor.AQUA + "------");
						p.sendMessage(ChatColor.AQUA +"Kills: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + p.getName()+ ".Kills"));
						p.sendMessage(ChatColor.AQUA +"Death: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + p.getName()+ ".Death"));
						p.sendMessage(ChatColor.AQUA +"Tokens: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + p.getName()+ ".Tokens"));
						p.sendMessage(ChatColor.AQUA +"Wins: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + p.getName()+ ".Wins"));
						// Rank and exp to the next rank appear only when Leveling-Up-Enabled is
						// true; getNextExp gives the gap to the next rank threshold.
						if(getConfig().getBoolean("Leveling-Up-Enabled")){
							p.sendMessage(ChatColor.AQUA + "Rank: " + ChatColor.GOLD + getRank(p));
							p.sendMessage(ChatColor.AQUA + "Exp to level up: " + ChatColor.GOLD + getNextExp(p));
						}
						p.sendMessage(ChatColor.GOLD + "To check others stats use /oitb stats <Player-Name>");	
						return true;
					}else{
						sender.sendMessage(oitb + "This command may only be used by a player! but you can check others stats with /oitb stats <Player-Name>");
						return true;
					}
				}else{
				// The name is used as typed to build the YAML path, and the player must already
				// have Kills, Tokens and Death keys; Wins is read with getInt, which gives 0 when
				// missing.
				if (getPlayersConfig().contains("Players." + args[1] + ".Kills") && getPlayersConfig().contains("Players." + args[1] + ".Tokens") && 
					getPlayersConfig().contains("Players." + args[1] + ".Death")){
					sender.sendMessage(oitb + ChatColor.AQUA +" -=-=-=-=-=-= " + ChatColor.GOLD +  args[1]  + " Stats " + ChatColor.AQUA + "=-=-=-=-=-=-"); 
					sender.sendMessage(oitb +"Kills: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + args[1] + ".Kills"));
					sender.sendMessage(oitb +"Death: " + ChatColor.GOLD  + getPlayersConfig().getInt("Players." + args[1] + ".Death"));
					sender.sendMessage(oitb +"Tokens: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + args[1] + ".Tokens"));
					sender.sendMessage(oitb +"Wins: " + ChatColor.GOLD + getPlayersConfig().getInt("Players." + args[1] + ".Wins"));
					if(getConfig().getBoolean("Leveling-Up-Enabled")){
						sender.sendMessage(ChatColor.AQUA + "Rank: " + ChatColor.GOLD + getPlayersConfig().getString("Players." + args[1] + ".Rank"));
					}
				}else{
					sender.sendMessage(oitb + "Couldn't find that player in the files!");
				}
			}
			}

			else if(args[0].equalsIgnoreCase("shop")) {
				// The shop is a chest built fresh each time; each upgrade appears only at the
				// level where it can still be bought, with its price and a buy or not-enough line.
				if(sender instanceof Player){
					Player p = (Player) sender;
					checkIsSet(p);

					// 9*3 gives three rows of nine slots; the title is wrapped in magic-formatted
					// markers.
					Inventory inv = Bukkit.createInventory(null, 9*3,  (ChatColor.AQUA +""+ChatColor.MAGIC +"!!"+ChatColor.GOLD+ " Upgrades Shop "+ChatColor.AQUA +""+ChatColor.MAGIC +"!!"));

					// Swords go in steps: level 0 offers the gold sword, level 1 offers stone, and
					// level 2 shows neither. The same levels pick wood, gold or stone in
					// startArena.
					if(getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 0){
						ItemStack goldsword = setName(new ItemStack(Material.GOLD_SWORD), ChatColor.GREEN + "Gold-Sword Upgrade");
						ItemMeta im = goldsword.getItemMeta();
						List<String> loreList = new ArrayList<String>();
						loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("GoldSword-Price"));
						loreList.add(ChatColor.GOLD + "Gives the player a gold sword instead of a wooden sword");
						loreList.add("");
						// The lore compares tokens with the price using >=. Example: price 100
						// with 100 tokens shows "Click to buy!"; with 99 it shows "Not enough
						// tokens!".
						if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") >= getConfig().getInt("GoldSword-Price")){
							loreList.add(ChatColor.GREEN + "Click to buy!");
						}else{
							loreList.add(ChatColor.RED + "Not enough tokens!");
						}
						im.setLore(loreList);
						goldsword.setItemMeta(im);
						inv.addItem(goldsword);
					}

					if(getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 1){
						ItemStack stonesword = setName(new ItemStack(Material.STONE_SWORD), ChatColor.GREEN + "Stone-Sword Upgrade");
						ItemMeta im = stonesword.getItemMeta();
						List<String> loreList = new ArrayList<String>();
						loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("StoneSword-Price"));
						loreList.add(ChatColor.GOLD + "Gives the player a stone sword instead of gold sword");
						loreList.add("");
						if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") >= getConfig().getInt("StoneSword-Price")){
							loreList.add(ChatColor.GREEN + "Click to buy!");
						}else{
							loreList.add(ChatColor.RED + "Not enough tokens!");
						}
						im.setLore(loreList);
						stonesword.setItemMeta(im);
						inv.addItem(stonesword);
					}

					// Chestplate, double arrow, health and bomber perks are single purchases shown
					// only while their stored value is 0.
					if(getPlayersConfig().getInt("Players." + p.getName() + ".chestplate") == 0){
						ItemStack chestplate = setName(new ItemStack(Material.GOLD_CHESTPLATE), ChatColor.GREEN + "Gold-Chestplate Upgrade");
						ItemMeta im = chestplate.getItemMeta();
						List<String> loreList = new ArrayList<String>();
						loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("GoldChestplate-Price"));
						loreList.add(ChatColor.GOLD + "Upgrades player chestplate into a gold one");
						loreList.add("");
						if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") >= getConfig().getInt("GoldChestplate-Price")){
							loreList.add(ChatColor.GREEN + "Click to buy!");
						}else{
							loreList.add(ChatColor.RED + "Not enough tokens!");
						}
						im.setLore(loreList);
						chestplate.setItemMeta(im);
						inv.addItem(chestplate);
					}

					if(getPlayersConfig().getInt("Players." + p.getName() + ".arrows") == 0){
						ItemStack arrow = setName(new ItemStack(Material.ARROW), ChatColor.GREEN + "Double-Arrow Upgrade");
						ItemMeta im = arrow.getItemMeta();
						List<String> loreList = new ArrayList<String>();
						loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("DoubleArrow-Price"));
						loreList.add(ChatColor.GOLD + "Gives the player double arrows!");
						loreList.add("");
						if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") >= getConfig().getInt("DoubleArrow-Price")){
							loreList.add(ChatColor.GREEN + "Click to buy!");
						}else{
							loreList.add(ChatColor.RED + "Not enough tokens!");
						}
						im.setLore(loreList);
						arrow.setItemMeta(im);
						inv.addItem(arrow);
					}

					if (getPlayersConfig().getInt("Players." + p.getName() + ".healonkill") == 0){
						ItemStack heal = setName(new ItemStack(Material.MELON), ChatColor.GREEN + "Health Perk");
						ItemMeta im = heal.getItemMeta();
						List<String> loreList = new ArrayList<String>();
						loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("HealthPerk-Price"));
						loreList.add(ChatColor.GOLD + "When you kill a player your health will backup to max");
						loreList.add("");
						if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") >= getConfig().getInt("HealthPerk-Price")){
							loreList.add(ChatColor.GREEN + "Click to buy!");
						}else{
							loreList.add(ChatColor.RED + "Not enough tokens!");
						}
						im.setLore(loreList);
						heal.setItemMeta(im);
						inv.addItem(heal);
					}

					if(getPlayersConfig().getInt("Players." + p.getName() + ".bomber") == 0){
						ItemStack b = setName(new ItemStack(Material.TNT), ChatColor.GREEN + "Bomber Perk");
						ItemMeta im = b.getItemMeta();
						List<String> loreList = new ArrayList<String>();
						loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("BomberPerk-Price"));
						loreList.add(ChatColor.GOLD + "When you die, a tnt will drop at your death location");
						loreList.add("");
						if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") >= getConfig().getInt("BomberPerk-Price")){
							loreList.add(ChatColor.GREEN + "Click to buy!");
						}else{
							loreList.add(ChatColor.RED + "Not enough tokens!");
						}
						im.setLore(loreList);
						b.setItemMeta(im);
						inv.addItem(b);
					}



					// When every upgrade is at its top level a pumpkin says everything is
					// unlocked; otherwise only the offers above fill the chest, placed in order by
					// addItem.
					if (getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 2 && getPlayersConfig().getInt("Players." + p.getName() + ".chestplate") == 1 
						&& getPlayersConfig().getInt("Players." + p.getName() + ".arrows") == 1 && getPlayersConfig().getInt("Players." + p.getName() + ".healonkill") == 1
						&& getPlayersConfig().getInt("Players." + p.getName() + ".bomber") == 1){
						inv.addItem(
								setName(new ItemStack(Material.PUMPKIN),  ChatColor.GOLD + "You have unlocked all upgrades and perks!"));
					}
					
					// Opening shows the offers only; this branch records no purchase.
					p.openInventory(inv);
					
				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("tokens")) {

				// Token admin commands take a subcommand, player and amount; each subcommand has
				// its own permission, and an unrecognised subcommand sends nothing and returns
				// false.
				if (args.length == 1){
					sender.sendMessage(oitb + "/oitb Tokens Add");
					sender.sendMessage(oitb + "/oitb Tokens Set");
					sender.sendMessage(oitb + "/oitb Tokens Remove");
					return true;
				}

				if (args[1].equalsIgnoreCase("add")){
					if(!sender.hasPermission("oitb.addtokens")) {
						sender.sendMessage(noperm);
						return false;
					}

					if(args.length == 2){
						sender.sendMessage(oitb + "Please specify a player!");
						return true;
					}

					// The target must be online, since getPlayer only finds connected players; the
					// amount is checked only after the player is found.
					Player target = Bukkit.getServer().getPlayer(args[2]);

					if (target == null){
						sender.sendMessage(oitb + "Couldn't find that player!");
						return true;
					}

					if(args.length == 3){
						sender.sendMessage(oitb + "Please specify amount of tokens!");
						return true;
					}

					if(!args[3].isEmpty()){
						try{
							// Integer.valueOf throws NumberFormatException for non-numbers, which
							// the catch reports. A negative number passes, so adding -5 lowers the
							// balance by 5.
							addTokens(target, Integer.valueOf(args[3]));
							sender.sendMessage(oitb + "You gave " + ChatColor.AQUA + target.getName() + ChatColor.AQUA + " " +  args[3] + ChatColor.GOLD + " Tokens!");
							target.sendMessage(oitb + "You have earned " + ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens !!");
							savePlayersConfig();
							// If the target is inside an arena, the sidebar matching the arena's
							// state is redrawn so the new balance shows.
							Arena arena1 = getArena(pmap.get(target.getName()));

							if (arena1 != null){
								if(arena1.isInGame())
									updateScoreboard(arena1.getName());
								else
									updateScoreboardLobby(arena1.getName());
							}
						}catch (Exception e){
							sender.sendMessage(oitb + "This is not a number!");
						}
					}

				}else if (args[1].equalsIgnoreCase("set")){
					if(!sender.hasPermission("oitb.settokens")) {
						sender.sendMessage(noperm);
						return false;
					}

					if(args.length == 2){
						sender.sendMessage(oitb + "Please specify a player!");
						return true;
					}

					Player target = Bukkit.getServer().getPlayer(args[2]);

					if (target == null){
						sender.sendMessage(oitb + "Couldn't find that player!");
						return true;
					}

					if(args.length == 3){
						sender.sendMessage(oitb + "Please specify amount of tokens!");
						return true;
					}

					if(!args[3].isEmpty()){
						try{
							// Set overwrites the balance with the given number, negative values
							// included.
							setTokens(target, Integer.valueOf(args[3]));
							sender.sendMessage(oitb + "You have set " + ChatColor.AQUA + target.getName() + ChatColor.GOLD + " Tokens to " + ChatColor.AQUA +  args[3]);
							target.sendMessage(oitb + "Your tokens have been set to "+ ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens !!");
							savePlayersConfig();
							Arena arena1 = getArena(pmap.get(target.getName()));

							if (arena1 != null){
								if(arena1.isInGame())
									updateScoreboard(arena1.getName());
								else
									updateScoreboardLobby(arena1.getName());
							}
						}catch (Exception e){
							sender.sendMessage(oitb + "This is not a number!");
						}
					}

				}else if(args[1].equalsIgnoreCase("remove")){
					if(!sender.hasPermission("oitb.removetokens")) {
						sender.sendMessage(noperm);
						return false;
					}


					if(args.length == 2){
						sender.sendMessage(oitb + "Please specify a player!");
						return true;
					}

					Player target = Bukkit.getServer().getPlayer(args[2]);

					if (target == null){
						sender.sendMessage(oitb + "Couldn't find that player!");
						return true;
					}

					if(args.length == 3){
						sender.sendMessage(oitb + "Please specify amount of tokens!");
						return true;
					}

					if(!args[3].isEmpty()){
						try{
							// Removal subtracts without a lower bound. Example: 10 tokens minus 25
							// leaves -15.
							removeTokens(target, Integer.valueOf(args[3]));
							sender.sendMessage(oitb + "You have removed " + ChatColor.AQUA + args[3] +  ChatColor.GOLD + " Tokens From " + ChatColor.AQUA + target.getName() + "!");
							target.sendMessage(oitb + "You have lost " + ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens !!");
							savePlayersConfig();
							Arena arena1 = getArena(pmap.get(target.getName()));

							if (arena1 != null){
								if(arena1.isInGame())
									updateScoreboard(arena1.getName());
								else
									updateScoreboardLobby(arena1.getName());
							}
						}catch (Exception e){
							sender.sendMessage(oitb + "This is not a number!");
						}
					}

				}

			}

			else if(args[0].equalsIgnoreCase("start")) {
				// Forcing a start needs oitb.start, an existing arena, one not already running and
				// at least two players; the countdown and minPlayers are skipped.
				if(sender.hasPermission("oitb.start")) {
					if(args.length == 1){
						sender.sendMessage(oitb + "Usage: /oitb start <Arena-Name>");
						return true;
					}

					// Names are lowercased before lookup, matching how create stores them.
					Arena arena1 = getArena(args[1].toLowerCase());

					if (arena1 == null){
						sender.sendMessage(oitb + "Couldn't find that arena!");
						return false;
					}

					if (arena1.isInGame()){
						sender.sendMessage(oitb + "This arena have already started!");
						return true;
					}

					if (arena1.getPlayers().size() < 2){
						sender.sendMessage(oitb + "This arena cant start with less than 2 players!");
						return true;
					}

					// startArena clears the starting flag, so any countdown still running for this
					// arena resets and cancels itself on its next run instead of starting the
					// arena a second time.
					startArena(arena1.getName());
					sender.sendMessage(oitb + "You have forced the arena " + ChatColor.AQUA + arena1.getName() + ChatColor.GOLD + " to start!");
					for(String s : arena1.getPlayers()){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " have forced this arena to start!");
					}

				}else{
					sender.sendMessage(noperm);
				}
			}

			else if(args[0].equalsIgnoreCase("stop")) {
				// Stopping needs oitb.stop and a running arena; endArena sends everyone home
				// without rewards.
				if(sender.hasPermission("oitb.stop")) {

					if(args.length == 1){
						sender.sendMessage(oitb + "Usage: /oitb stop <Arena-Name>");
						return true;
					}

					Arena arena1 = getArena(args[1].toLowerCase());

					if (arena1 == null){
						sender.sendMessage(oitb + "Couldn't find that arena!");
						return false;
					}

					if (arena1.isInGame() == false){
						sender.sendMessage(oitb + "This arena is not in game!");
						return true;
					}

					endArena(arena1.getName());

				}else{
					sender.sendMessage(noperm);
				}
			}

			else if(args[0].equalsIgnoreCase("setgloballobby")){
				// The global lobby is written into the main config with exact coordinates and
				// saved straight away.
				if(sender instanceof Player){
					Player p = (Player) sender;
					if(p.hasPermission("oitb.setgloballobby")) {
						getConfig().set("Global-Lobby.world", p.getWorld().getName());
						getConfig().set("Global-Lobby.x", p.getLocation().getX());
						getConfig().set("Global-Lobby.y", p.getLocation().getY());
						getConfig().set("Global-Lobby.z", p.getLocation().getZ());
						getConfig().set("Global-Lobby.pitch", p.getLocation().getPitch());
						getConfig().set("Global-Lobby.yaw", p.getLocation().getYaw());
						saveConfig();
						p.sendMessage(oitb + "You have set the global lobby at " + ChatColor.AQUA + p.getLocation().getBlockX() + ChatColor.GOLD + ", "
								 + ChatColor.AQUA + p.getLocation().getBlockY() + ChatColor.GOLD + ", " + ChatColor.AQUA + p.getLocation().getBlockZ() + ChatColor.GOLD + "!");
					}else{
						p.sendMessage(noperm);
					}

				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("lobby")){
				// Teleporting to the global lobby is allowed only for players without a pmap
				// entry, that is, not in any arena.
				if(sender instanceof Player){
					Player p = (Player) sender;
					Arena arena1 = getArena(pmap.get(p.getName()));

					if (arena1 == null){

						if(getConfig().contains("Global-Lobby.world")){
							// Read back like the arena lobby: the position exactly, pitch and yaw
							// as whole numbers.
							double x = getConfig().getDouble("Global-Lobby.x");
							double y = getConfig().getDouble("Global-Lobby.y");
							double z = getConfig().getDouble("Global-Lobby.z");
							int yaw= getConfig().getInt("Global-Lobby.yaw");
							int pitch = getConfig().getInt("Global-Lobby.pitch");
							// Yaw is passed before pitch, as Location expects.
							p.teleport(new Location(Bukkit.getServer().getWorld(getConfig().getString("Global-Lobby.world")), x, y, z, yaw, pitch));
							p.sendMessage(oitb + "You have been teleported to the lobby!");
						}
						else
							p.sendMessage(oitb + "Global lobby have not been set yet!");
					}
					else
						p.sendMessage(oitb + "You cant go to lobby while in game!");
				}else{
					sender.sendMessage(nocmd);
				}
			}

			else if(args[0].equalsIgnoreCase("Enable")) {
				// Enable and Disable accept one arena name or "All". A single arena is checked for
				// existence and current state first; "All" writes the flag to every arena key
				// without those checks.
				if(!sender.hasPermission("oitb.enable")) {
					sender.sendMessage(noperm);
					return false;
				}
				if(args.length < 2){
					sender.sendMessage(oitb + "Usage: /oitb enable <Arena-Name> | All");
					return true;				
				}

				if (!args[1].equalsIgnoreCase("All")){
					if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
						sender.sendMessage(oitb + "Couldn't find this arena!");
						return true;
					}

					// getBoolean gives false for a missing flag, so an arena without one counts as
					// disabled here.
					if(getArenasConfig().getBoolean("Arenas." + args[1].toLowerCase() + ".Enabled")){
						sender.sendMessage(oitb + "The arena " + args[1].toLowerCase() + " is already enabled!");
						return true;
					}

					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".Enabled", true);
					saveArenasConfig();
					sender.sendMessage(oitb + "The arena "+ ChatColor.AQUA  +args[1].toLowerCase() + ChatColor.GOLD + " has been" + ChatColor.GREEN + " enabled!");
					// Signs show Disabled while the flag is false, so they are refreshed after
					// every change.
					updateSigns();
				}else if(args[1].equalsIgnoreCase("All")){
					// The file is saved and the signs refreshed inside the loop, once per arena.
					for (String arenas : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)){

						getArenasConfig().set("Arenas." + arenas + ".Enabled", true);
						saveArenasConfig();
						sender.sendMessage(oitb +"You have enabled the arena: " + ChatColor.AQUA + arenas);
						updateSigns();
					}
					// After the loop the branch returns false, so Bukkit also prints the command's
					// usage text.
					return false;
				}

			}

			else if(args[0].equalsIgnoreCase("Disable")) {
				// Mirrors Enable with the flag set to false; join refuses an arena while its flag
				// is false.
				if(!sender.hasPermission("oitb.disable")) {
					sender.sendMessage(noperm);
					return false;
				}
				
				if(args.length < 2){
					sender.sendMessage(oitb + "Usage: /oitb disable <Arena-Name> | All");
					return true;				
				}

				if (!args[1].equalsIgnoreCase("All")){
					if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
						sender.sendMessage(oitb + "Couldn't find this arena!");
						return true;
					}

					if(!getArenasConfig().getBoolean("Arenas." + args[1].toLowerCase() + ".Enabled")){
						sender.sendMessage(oitb + "The arena " + args[1].toLowerCase() + " is already disabled!");
						return true;
					}

					getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".Enabled", false);
					saveArenasConfig();
					sender.sendMessage(oitb + "The arena "+ ChatColor.AQUA  + args[1].toLowerCase() + ChatColor.GOLD + " has been " + ChatColor.RED + "disabled!");
					updateSigns();
				}else if(args[1].equalsIgnoreCase("All")){
					for (String arenas : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)){

						getArenasConfig().set("Arenas." + arenas + ".Enabled", false);
						saveArenasConfig();
						sender.sendMessage(oitb +"You have disabled the arena: " + ChatColor.AQUA + arenas);
						updateSigns();
					}
					return false;
				}

			}
		
		}

		// Branches that end without their own return, including several successful ones, reach
		// this line and return false, as unknown labels do.
		return false;

	}

	// ArenasConfig 

	private FileConfiguration ArenasConfig = null;
	/**
	 * Each extra YAML file follows one pattern: a lazily created File in the data folder, a
	 * FileConfiguration loaded from it, defaults from a bundled resource of the same name if the
	 * jar has one, a getter that loads on first use, and a save that does nothing until the file
	 * has been loaded.
	 */
	private File customArenasConfig = null;
	public void reloadArenasConfig() {
		if(customArenasConfig == null){
			customArenasConfig = new File(getDataFolder(), "arenas.yml");
		}
		// loadConfiguration replaces the whole in-memory copy, so changes not yet saved are lost
		// on reload.
		ArenasConfig = YamlConfiguration.loadConfiguration(customArenasConfig);
		InputStream defConfigStream = this.getResource("arenas.yml");
		// getResource returns null when the jar has no such file; then no defaults are attached.
		if(defConfigStream != null){
			@SuppressWarnings("deprecation")
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			ArenasConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getArenasConfig(){
		if(ArenasConfig == null){
			reloadArenasConfig();
		}
		return ArenasConfig;
	}

	public void saveArenasConfig(){
		// Saving before the first reload is skipped, since there is no file handle and no data to
		// write.
		if(ArenasConfig == null || customArenasConfig == null){
			return;
		}
		try{
			// An IOException is only logged; the in-memory values stay as they are.
			getArenasConfig().save(customArenasConfig);	
		}catch (IOException ex){
			logger.info("[OneInTheBattle] Couldn't save Arenas.yml!");
		}
	}

	// PlayersConfig

	private FileConfiguration PlayersConfig = null;
	private File customPlayersConfig = null;
	/**
	 * Same pattern for players.yml, which holds tokens, stats, upgrade levels, exp and rank under
	 * Players.<name>.
	 */
	public void reloadPlayersConfig() {
		if(customPlayersConfig == null){
			customPlayersConfig = new File(getDataFolder(), "players.yml");
		}
		PlayersConfig = YamlConfiguration.loadConfiguration(customPlayersConfig);
		InputStream defConfigStream = this.getResource("players.yml");
		if(defConfigStream != null){
			@SuppressWarnings("deprecation")
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			PlayersConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getPlayersConfig(){
		if(PlayersConfig == null){
			reloadPlayersConfig();
		}
		return PlayersConfig;
	}

	public void savePlayersConfig(){
		if(PlayersConfig == null || customPlayersConfig == null){
			return;
		}
		try{
			getPlayersConfig().save(customPlayersConfig);
		}catch (IOException ex){
			logger.info("[KitBattle] Couldn't save players.yml!");	
		}
	}
	
	// SignsConfig

		private FileConfiguration SignsConfig = null;
		/**
		 * Same pattern for signs.yml; each entry under Signs is named after an arena and holds
		 * world, x, y and z.
		 */
		private File customSignsConfig = null;
		public void reloadSignsConfig() {
			if(customSignsConfig == null){
				customSignsConfig = new File(getDataFolder(), "signs.yml");
			}
			SignsConfig = YamlConfiguration.loadConfiguration(customSignsConfig);
			InputStream defConfigStream = this.getResource("signs.yml");
			if(defConfigStream != null){
				@SuppressWarnings("deprecation")
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
				SignsConfig.setDefaults(defConfig);
			}
		}

		public FileConfiguration getSignsConfig(){
			if(SignsConfig == null){
				reloadSignsConfig();
			}
			return SignsConfig;
		}

		public void saveSignsConfig(){
			if(SignsConfig == null || customSignsConfig == null){
				return;
			}
			try{
				getSignsConfig().save(customSignsConfig);
			}catch (IOException ex){
				logger.info("[KitBattle] Couldn't save signs.yml!");	
			}
		}
		
	// RanksConfig

			private FileConfiguration RanksConfig = null;
			/**
			 * Same pattern for ranks.yml, which holds the Exp threshold and Tokens-Gift for each
			 * rank.
			 */
			private File customRanksConfig = null;
			public void reloadRanksConfig() {
				if(customRanksConfig == null){
					customRanksConfig = new File(getDataFolder(), "ranks.yml");
				}
				RanksConfig = YamlConfiguration.loadConfiguration(customRanksConfig);
				InputStream defConfigStream = this.getResource("ranks.yml");
				if(defConfigStream != null){
					@SuppressWarnings("deprecation")
					YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
					RanksConfig.setDefaults(defConfig);
				}
			}

			public FileConfiguration getRanksConfig(){
				if(RanksConfig == null){
					reloadRanksConfig();
				}
				return RanksConfig;
			}

			public void saveRanksConfig(){
				if(RanksConfig == null || customRanksConfig == null){
					return;
				}
				try{
					getRanksConfig().save(customRanksConfig);	
				}catch (IOException ex){
					logger.info("[OneInTheBattle] Couldn't save Ranks.yml!");
				}
			}

	/**
	 * Builds an Arena object for each key under Arenas; nothing happens when the section is
	 * missing or empty.
	 */
	public void loadArenas() {

		if(!getArenasConfig().contains("Arenas")){
			return;
		}

		if(getArenasConfig().getConfigurationSection("Arenas").getKeys(false).size() == 0){
			return;
		}

		for(String keys : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)){
			// This checks whether the shared arenaObjects collection contains the key string
			// itself, and a hit returns from the whole method, so later keys are not processed.
			if(Arena.arenaObjects.contains(keys)){
				return;
			}

			new Arena(keys);

		}

	}

	/**
	 * Linear search over every Arena object with case-sensitive equals; the first match wins. A
	 * null name matches nothing, because equals(null) is false, and the method returns null.
	 */
	public Arena getArena(String name) {
		for (Arena a : Arena.arenaObjects) {
			if (a.getName().equals(name))
				return a;
		}

		return null;
	}

	/**
	 * Changes the display name on the given stack and returns that same stack, so it can be used
	 * inline when building items.
	 */
	public ItemStack setName(ItemStack is, String name) {
		ItemMeta m = is.getItemMeta();
		m.setDisplayName(name);
		is.setItemMeta(m);
		return is;
	}

	/**
	 * Ends a match with rewards. In-game is set false first, so the end timer cancels on its next
	 * run; then each player is sent home with a short delay on the inventory restore, winnings are
	 * paid, and the arena's list is cleared after the loop.
	 */
	@SuppressWarnings("deprecation")
	public void win(final String arenaName) {

		Arena arena = getArena(arenaName);		
		arena.setInGame(false);
		String bestPlayer = "";
		int bestScore = 0;
		// Signs are refreshed at once, so the arena already shows as joinable while players are
		// being sent home.
		updateSigns();

		for(final String s : arena.getPlayers()){			
			// Lifes arenas announce every remaining player as a winner and reward each one. Other
			// types pick the highest count in killscounter among this arena's players.
			if (!getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")){
				// The scan covers this arena's entries in the killscounter map.
				for(Map.Entry<String, Integer> entry:killscounter.entrySet()){
					// Only a strictly higher count replaces the leader, and bestScore starts at 0,
					// so nobody with 0 kills can win. Example: counts 3 and 5 give 5; if all are
					// 0, bestPlayer stays empty and no reward is paid. Ties go to whichever entry
					// HashMap iteration yields first.
					if(entry.getValue() > bestScore && arena.getPlayers().contains(entry.getKey())) {
						bestScore = entry.getValue();
						bestPlayer = entry.getKey();
					}
				}
				
				// This announcement sits inside the per-player loop, so it is broadcast once for
				// each player in the arena.
				Bukkit.broadcastMessage(oitb + "The winner of arena " + ChatColor.AQUA + arena.getName() + ChatColor.GOLD + " is " + ChatColor.AQUA 
						+ bestPlayer + ChatColor.GOLD + " with a score of " + ChatColor.AQUA + bestScore);
			}else{
				// In a lifes arena every player still listed is announced as a winner.
				Bukkit.broadcastMessage(oitb + "The winner of arena " + ChatColor.AQUA + arena.getName() + ChatColor.GOLD + " is " + ChatColor.AQUA 
						+ Bukkit.getPlayer(s).getName());
			}
			Bukkit.getPlayer(s).sendMessage(oitb + "Thanks for playing, plugin made by " + ChatColor.AQUA + "Quillon42");
			// The player leaves the game list and pmap straight away, while the inventory restore
			// waits for the task below.
			game.remove(Bukkit.getPlayer(s).getName());
			pmap.remove(Bukkit.getPlayer(s).getName());
			death.remove(Bukkit.getPlayer(s).getName());
			Bukkit.getPlayer(s).getInventory().clear();
			Bukkit.getPlayer(s).updateInventory();
			Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
			Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
			Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
			Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
			Bukkit.getPlayer(s).sendMessage(oitb + "You have left the game!");
			Bukkit.getPlayer(s).setHealth(20);
			Bukkit.getPlayer(s).setFoodLevel(20);	
			// Four ticks later the inventory is cleared again and the saved contents and armour
			// put back. The task looks the player up by name when it runs.
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					Bukkit.getPlayer(s).getInventory().clear();
					Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
					Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
					Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
					Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
					Bukkit.getPlayer(s).updateInventory();					
					Bukkit.getPlayer(s).getInventory().setContents(items.get(Bukkit.getPlayer(s).getName()));
					Bukkit.getPlayer(s).getInventory().setArmorContents(armour.get(Bukkit.getPlayer(s).getName()));
					Bukkit.getPlayer(s).updateInventory();
				}
			}, 4L);
			// The teleport home happens now, before the delayed restore.
			Bukkit.getPlayer(s).teleport(location.get(Bukkit.getPlayer(s).getName()));

			try{
				Bukkit.getPlayer(s).setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
			}catch(Exception e){
				Bukkit.getPlayer(s).sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");	
			}

			// Lifes arenas reward every remaining player: one more win, Win-Tokens and, when
			// leveling is on, Win-Exp, both doubled for oitb.vip. Example: Win-Tokens 10 gives 10,
			// or 20 with VIP.
			if(getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")){
				getPlayersConfig().set(
						"Players." + Bukkit.getPlayer(s).getName() + ".Wins",
						getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".Wins") + 1);
				if (Bukkit.getPlayer(s).hasPermission("oitb.vip")) {
					addTokens(Bukkit.getPlayer(s), getConfig().getInt("Win-Tokens") * 2);
					// Leveling-Up-Enabled is compared as the text "true" here, where stats and the
					// sidebar use getBoolean.
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
						addExp(Bukkit.getPlayer(s), getConfig().getInt("Win-Exp") * 2);
					}
				} else {
					addTokens(Bukkit.getPlayer(s), getConfig().getInt("Win-Tokens"));
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
						addExp(Bukkit.getPlayer(s), getConfig().getInt("Win-Exp"));
					}
				}
				savePlayersConfig();
				if (Bukkit.getPlayer(s).hasPermission("oitb.vip")) {
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
						Bukkit.getPlayer(s).sendMessage(
								oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") * 2 + ChatColor.GOLD + " Tokens For winning and " 
										+ ChatColor.AQUA + getConfig().getInt("Win-Exp") * 2 + ChatColor.GOLD + " Exp (x2)!");
						}
					else{
					Bukkit.getPlayer(s).sendMessage(
							oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") * 2 + ChatColor.GOLD + " Tokens For winning (x2)!");
				}
				}else{
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
					Bukkit.getPlayer(s).sendMessage(
							oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") + ChatColor.GOLD + " Tokens For winning and " 
									+ ChatColor.AQUA + getConfig().getInt("Win-Exp") + ChatColor.GOLD + " Exp!");
					}else{
						Bukkit.getPlayer(s).sendMessage(
								oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") + ChatColor.GOLD + " Tokens For winning!");
					}
				}
				// Rankup runs after the exp is added, so the win can carry the player up one or
				// more ranks.
				Rankup(Bukkit.getPlayer(s));
			}else if(!bestPlayer.isEmpty()){	
				// In a kills arena only bestPlayer is rewarded, with the same win, token, exp and
				// VIP doubling rules; the winner is looked up by name.
				Player winner = Bukkit.getPlayer(bestPlayer);
				getPlayersConfig().set(
						"Players." + bestPlayer + ".Wins",
						getPlayersConfig().getInt("Players." + bestPlayer + ".Wins") + 1);
				if (winner.hasPermission("oitb.vip")) {
					addTokens(winner, getConfig().getInt("Win-Tokens") * 2);
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
						addExp(winner, getConfig().getInt("Win-Exp") * 2);
					}
				} else {
					addTokens(winner, getConfig().getInt("Win-Tokens"));
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
						addExp(winner, getConfig().getInt("Win-Exp"));
					}
				}
				savePlayersConfig();
				if (winner.hasPermission("oitb.vip")) {
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
						winner.sendMessage(
								oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") * 2 + ChatColor.GOLD + " Tokens For winning and " 
										+ ChatColor.AQUA + getConfig().getInt("Win-Exp") * 2 + ChatColor.GOLD + " Exp (x2)!");
						}
					else{
						winner.sendMessage(
							oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") * 2 + ChatColor.GOLD + " Tokens For winning (x2)!");
				}
				}else{
					if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
					winner.sendMessage(
							oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") + ChatColor.GOLD + " Tokens For winning and " 
									+ ChatColor.AQUA + getConfig().getInt("Win-Exp") + ChatColor.GOLD + " Exp!");
					}else{
						winner.sendMessage(
								oitb + "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") + ChatColor.GOLD + " Tokens For winning!");
					}
				}
				Rankup(winner);

				try{
					winner.setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
				}catch(Exception e){
					winner.sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");	
				}
			}
			// Each player leaves with a fresh scoreboard and the per-match counters removed.
			ScoreboardManager manager = Bukkit.getScoreboardManager();
			Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
			killstreak.remove(Bukkit.getPlayer(s).getName());
			deathscounter.remove(Bukkit.getPlayer(s).getName());
			killscounter.remove(Bukkit.getPlayer(s).getName());
			savePlayersConfig();
		}
		// The list is cleared after the loop rather than inside it, since the loop is still
		// walking that list.
		arena.getPlayers().clear();
	}

	@SuppressWarnings("deprecation")
	private void updateScoreboard(String arenaName) {
		Arena arena = getArena(arenaName);

		if (arena.isInGame()) {

			for (String players : arena.getPlayers()) {
				ScoreboardManager manager = Bukkit.getScoreboardManager();
					Scoreboard board = manager.getNewScoreboard();
					Objective objective = board.registerNewObjective("OITB", "dummy");
					objective.setDisplaySlot(DisplaySlot.SIDEBAR);
					objective.setDisplayName(ChatColor.DARK_AQUA + "OITB");

					Score Tokens = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Tokens:"));
					Score Death = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Death:"));
					Score Kills = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Kills:"));
					Score Wins = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Wins:"));
					Score Killstreak = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Killstreak:"));
					Tokens.setScore(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + ".Tokens"));
					// Missing counters are stored as 0 first, because setScore takes an int and
					// unboxing a null from get would throw.
					if(!killscounter.containsKey(Bukkit.getPlayer(players).getName()))
						killscounter.put(Bukkit.getPlayer(players).getName(), 0);

					Kills.setScore(killscounter.get(Bukkit.getPlayer(players).getName()));

					if(!deathscounter.containsKey(Bukkit.getPlayer(players).getName()))
						deathscounter.put(Bukkit.getPlayer(players).getName(), 0);

					Death.setScore(deathscounter.get(Bukkit.getPlayer(players).getName()));
					Wins.setScore(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + ".Wins"));
					if(!killstreak.containsKey(Bukkit.getPlayer(players).getName()))
					killstreak.put(Bukkit.getPlayer(players).getName(), 0);
					Killstreak.setScore(killstreak.get(Bukkit.getPlayer(players).getName()));

					if(getConfig().getBoolean("Leveling-Up-Enabled")){
						Score Exp = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Next level:"));
						// getNextExp can go below 0 when exp has passed a threshold that Rankup
						// has not acted on yet.
						Exp.setScore(getNextExp(Bukkit.getPlayer(players)));
					}

					Bukkit.getPlayer(players).setScoreboard(board);

				}
			}
		}

	/**
	 * Runs the match clock once a second for an arena that exists. Traced with endTimer 300: the
	 * first run announces 300 and moves to 299, and the run that sees 0, 300 seconds after the
	 * first, calls endArena and cancels.
	 */
	public void startEndTimer(final String arenaName) {
		if (getArena(arenaName) != null) {
			final Arena arena = getArena(arenaName);
			new BukkitRunnable() {
				int endTimer = getArenasConfig().getInt("Arenas." + arena.getName() + ".endTimer");

				public void run() {
					// Announcements go out at the full length and at 240, 180, 120 and 60 seconds,
					// then at 15, 10 and 5 down to 1.
					if ((endTimer == getArenasConfig()
							.getInt("Arenas." + arena.getName() + ".endTimer") || endTimer == 240 || endTimer == 180
							|| endTimer == 120 || endTimer == 60 || endTimer == 15 || endTimer == 10 || endTimer == 5
							|| endTimer == 4 || endTimer == 3 || endTimer == 2 || endTimer == 1)) {
						for (String s : arena.getPlayers()) {
							Bukkit.getPlayer(s).sendMessage(
									oitb + "Game ending in " + ChatColor.AQUA + endTimer + " " + ChatColor.GOLD + "seconds!");
							Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(), Sound.LEVEL_UP, 5, 5);
						}
					}

					// The zero check comes before the decrement; endArena makes the in-game flag
					// false, so the else branch below also runs in this same pass.
					if (endTimer == 0) {
						endArena(arena.getName());
						updateSigns();
						cancel();
					}

					// If the match already ended through win or stop, the timer resets its count
					// and cancels on its next run without calling endArena.
					if (arena.isInGame() == true) {
						endTimer -= 1;
					} else {
						endTimer = getArenasConfig().getInt("Arenas." + arena.getName() + ".endTimer");
						this.cancel();
					}
				}
			}.runTaskTimer(this, 0, 20);
		}

	}

	/**
	 * Moves a waiting arena into play: starting is cleared and in-game set, then each player is
	 * taken out of lobby, teleported to a random spawn, shown the match sidebar and given a kit
	 * from their upgrade levels. The end timer is started after the loop.
	 */
	public void startArena(String arenaName) {
		final Arena arena = getArena(arenaName);
		if (arena != null) {
			arena.setStarting(false);
			arena.setInGame(true);
			updateSigns();
			for (String s : arena.getPlayers()) {
				lobby.remove(Bukkit.getPlayer(s).getName());
				Bukkit.getPlayer(s).sendMessage(oitb + "Game started!");
				Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(), Sound.ENDERDRAGON_DEATH, 100, 100);

				Random rand = new Random();
				// nextInt(count + 1) draws 0..count. Key 0 is never created by addspawn, so a 0 is
				// redrawn by the loop below. Example: with spawns 1, 2 and 3 saved, draws come
				// from 0 to 3. Players may share a spawn, since each draw is independent.
				int spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().toLowerCase()
						+ ".spawnpoints").getKeys(false).size() + 1);
				// A missing spawn section triggers a redraw, until a drawn spawn exists.
				while (getArenasConfig().getConfigurationSection("Arenas." + arena.getName() + ".spawnpoints." + spawn) == null) {
					spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().toLowerCase()
							+ ".spawnpoints").getKeys(false).size() + 1);
				}
				if (getArenasConfig().getConfigurationSection("Arenas." + arena.getName() + ".spawnpoints." + spawn) == null) {
					spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().toLowerCase()
							+ ".spawnpoints").getKeys(false).size() + 1);
				}

				// Spawn coordinates are block ints and no yaw or pitch is passed, so the Location
				// has yaw and pitch 0.
				int x = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + spawn + ".x");
				int y = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + spawn + ".y");
				int z = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + spawn + ".z");
				Bukkit.getPlayer(s).teleport(new Location(Bukkit.getServer().getWorld(getArenasConfig().getString("Arenas." + arena.getName()
						+ ".spawnpoints." + spawn + ".world")), x, y, z));

				// Called inside the per-player loop, so every player's sidebar is rebuilt once for
				// each player processed.
				updateScoreboard(arena.getName());
				Bukkit.getPlayer(s).getInventory().clear();
				// Every kit has the named bow and at least one arrow; the sword is wood, gold or
				// stone for sword levels 0, 1 and 2.
				Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.BOW), ChatColor.AQUA + "Beast Bow"));
				if (getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword") == 0) {
					Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.WOOD_SWORD), ChatColor.AQUA + "Owned"));
				}
				if (getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword") == 1) {
					Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.GOLD_SWORD), ChatColor.AQUA + "Owned+"));
				}
				if (getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword") == 2) {
					Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.STONE_SWORD), ChatColor.AQUA + "Owned++"));
				}
				// The double-arrow upgrade adds a second arrow on top of the one every player
				// gets.
				if (getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".arrows") == 1) {
					Bukkit.getPlayer(s).getInventory().addItem(new ItemStack(Material.ARROW, 1));
				}
				Bukkit.getPlayer(s).getInventory().addItem(new ItemStack(Material.ARROW, 1));
				// Chestplate level 0 gives leather and level 1 gold.
				if (getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".chestplate") == 0) {
					Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
				}
				if (getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".chestplate") == 1) {
					Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.GOLD_CHESTPLATE));
				}
				// Slot 8 is the last hotbar slot; the shop emerald is placed there directly rather
				// than through addItem.
				Bukkit.getPlayer(s).getInventory().setItem(8, setName(new ItemStack(Material.EMERALD), ChatColor.AQUA + "Shop"));
			}
			// The end timer starts before the player check, so when endArena below runs, the timer
			// finds the arena not in game and cancels itself.
			startEndTimer(arena.getName());
			// Fewer than two players means the match ends at once through endArena, without
			// rewards.
			if (arena.getPlayers().size() < 2) {
				endArena(arena.getName());
				for (String s : arena.getPlayers()) {
					Bukkit.getPlayer(s).sendMessage(oitb + "The arena have been canceled for: Not enough players!");
				}
			}
			updateSigns();

		}

	}

	/**
	 * Ends a match without rewards, used by stop and the end timer. The name is lowercased before
	 * lookup. Each player is messaged, taken out of the game list and pmap, restored at once from
	 * the saved inventory, armour and location, given a fresh scoreboard and the configured
	 * gamemode; the arena's list is cleared after the loop.
	 */
	@SuppressWarnings("deprecation")
	public void endArena(String arenaName) {
		Arena arena = getArena(arenaName.toLowerCase());
		if (arena != null) {
			// In-game is cleared first so the end timer sees it on its next run.
			arena.setInGame(false);
			for (String s : arena.getPlayers()) {
				Bukkit.getPlayer(s).sendMessage(oitb + "Game has ended!");
				Bukkit.getPlayer(s).sendMessage(oitb + "Thanks for playing, plugin made by " + ChatColor.AQUA
						+ "Quillon42");
				game.remove(Bukkit.getPlayer(s).getName());
				pmap.remove(Bukkit.getPlayer(s).getName());
				death.remove(Bukkit.getPlayer(s).getName());
				Bukkit.getPlayer(s).getInventory().clear();
				Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
				Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
				Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
				Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
				Bukkit.getPlayer(s).sendMessage(oitb + "You have left the game!");
				Bukkit.getPlayer(s).setHealth(20);
				Bukkit.getPlayer(s).setFoodLevel(20);
				// Unlike win, the restore happens immediately instead of in a delayed task.
				Bukkit.getPlayer(s).getInventory().setContents(items.get(Bukkit.getPlayer(s).getName()));
				Bukkit.getPlayer(s).getInventory().setArmorContents(armour.get(Bukkit.getPlayer(s).getName()));
				Bukkit.getPlayer(s).teleport(location.get(Bukkit.getPlayer(s).getName()));
				ScoreboardManager manager = Bukkit.getScoreboardManager();
				Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
				killstreak.remove(Bukkit.getPlayer(s).getName());
				killscounter.remove(Bukkit.getPlayer(s).getName());
				deathscounter.remove(Bukkit.getPlayer(s).getName());
				killscounter.remove(Bukkit.getPlayer(s).getName());
				savePlayersConfig();

				try{
					Bukkit.getPlayer(s).setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
				}catch(Exception e){
					Bukkit.getPlayer(s).sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");	
				}
			}
			arena.getPlayers().clear();
			updateSigns();
		}

	}

	/**
	 * Fills in defaults for any missing key under Players.<name>: zero for tokens, kills, deaths,
	 * wins, exp and each upgrade level, and Newbie as the rank, then saves. Existing values are
	 * never changed, so it can run on every join, stats and shop call.
	 */
	public void checkIsSet(Player p){
		if (!getPlayersConfig().contains("Players." + p.getName() + ".Tokens"))
			getPlayersConfig().set("Players." + p.getName() + ".Tokens", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".Kills"))
			getPlayersConfig().set("Players." + p.getName() + ".Kills", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".Death"))
			getPlayersConfig().set("Players." + p.getName() + ".Death", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".Wins"))
			getPlayersConfig().set("Players." + p.getName() + ".Wins", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".sword"))
			getPlayersConfig().set("Players." + p.getName() + ".sword", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".chestplate"))
			getPlayersConfig().set("Players." + p.getName() + ".chestplate", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".arrows"))
			getPlayersConfig().set("Players." + p.getName() + ".arrows", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".healonkill"))
			getPlayersConfig().set("Players." + p.getName() + ".healonkill", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".bomber"))
			getPlayersConfig().set("Players." + p.getName() + ".bomber", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".Exp"))
			getPlayersConfig().set("Players." + p.getName() + ".Exp", 0);
		if (!getPlayersConfig().contains("Players." + p.getName() + ".Rank"))
			getPlayersConfig().set("Players." + p.getName() + ".Rank", "Newbie");
		savePlayersConfig();
	}


	/**
	 * Buys a one-step upgrade stored under configname at the price read from the main config key
	 * configpricegetter. The first test reduces to tokens below price. Example: price 100 with 99
	 * tokens refuses; 100 tokens buys and leaves 0. Buying needs the stored level to be 0 and sets
	 * it to 1; any other level is reported as already bought.
	 */
	public void checkBuy(Player p, String configname, String name, String configpricegetter){
		if(getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") <= getConfig().getInt(configpricegetter) && getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") != getConfig().getInt(configpricegetter)){
			p.sendMessage(oitb + "Not Enough Tokens!"); 
		}else if(getPlayersConfig().getInt("Players." + p.getName() + "." + configname) == 0)
		{
			getPlayersConfig().set("Players." + p.getName() + "." + configname, 1);
			// The level is set and the price deducted before a single save, so both reach
			// players.yml together.
			getPlayersConfig().set("Players." + p.getName() + ".Tokens", getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") - getConfig().getInt(configpricegetter));
			savePlayersConfig();
			p.closeInventory();
			p.sendMessage(oitb + "You Have purchased The " + name + " Upgrade!");
			p.sendMessage(oitb + "You Have Lost " + getConfig().getInt(configpricegetter) + " For buying the " + name + " Upgrade! You now have " + getPlayersConfig().getInt("Players." + p.getName() + ".Tokens"));
			// The player's sidebar is redrawn if they are in an arena, so the lower balance shows.
			Arena arena = getArena(pmap.get(p.getName()));
			if (arena != null){
				if(arena.isInGame())
					updateScoreboard(arena.getName());
				else
					updateScoreboardLobby(arena.getName());
			}
		}else{
			p.sendMessage(oitb + "You Already Have Purchased This Upgrade!");
		}
	}
	
	public void updateSigns(){
		try{
			for(String signs : getSignsConfig().getConfigurationSection("Signs").getKeys(false)){
				if (getSignsConfig().contains("Signs." + signs)){			
					// The world is looked up by name and the block by integer coordinates; a
					// missing world makes this throw, which the outer catch turns into one log
					// line that also stops the remaining signs.
					Block b = Bukkit.getWorld(getSignsConfig().getString("Signs." + signs + ".world")).getBlockAt(getSignsConfig().getInt("Signs." + signs + ".x"), getSignsConfig().getInt("Signs."+ signs + ".y"), getSignsConfig().getInt("Signs." + signs + ".z"));
					if (b.getState() instanceof Sign) {
						final Sign s = (Sign) b.getState();
						Arena arena = getArena(signs);
						
						// A sign whose key names no loaded arena is left unchanged.
						if (arena != null){
							if(arena.isInGame()){
								s.setLine(2, ChatColor.RED + "In-Game");
							}else{
								s.setLine(2, ChatColor.GREEN + "Join-able");
							}
							
							if(!getArenasConfig().getBoolean("Arenas." + arena.getName().toLowerCase() + ".Enabled")){
								s.setLine(2, ChatColor.RED + "Disabled");
							}

							s.setLine(3, arena.getPlayers().size() + "/" + getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers"));
							// update() pushes the changed lines to the block; setLine alone only
							// changes the state object.
							s.update();						
						}
					}else{
						getSignsConfig().set("Signs." + signs, null);
						saveSignsConfig();
					}
				}
			}
		}catch(Exception e){
			// Also reached when signs.yml has no Signs section, since getConfigurationSection then
			// returns null.
			logger.info("[OneInTheBattle] Couldn't find any sign to update!");
		}
	}
	
	/**
	 * Rank name as stored, or null when the key is missing.
	 */
	public String getRank(Player p){
		String rank = getPlayersConfig().getString("Players." + p.getName() + ".Rank");
		return rank;
	}
	
	public int getExp(Player p){
		int exp = getPlayersConfig().getInt("Players." + p.getName() + ".Exp");
		return exp;
	}
	
	/**
	 * Like the other setters below, this writes players.yml at once, so several calls in a row
	 * mean several saves.
	 */
	public void setRank(Player p, String rank){
		getPlayersConfig().set("Players." + p.getName() + ".Rank", rank);
		savePlayersConfig();	
	}
	
	/**
	 * Total exp needed for a rank, read with getInt from ranks.yml; 0 when the rank has no Exp
	 * value.
	 */
	public int getRankExp(String rank){
		int exp = getRanksConfig().getInt("Ranks." + rank + ".Exp");
		return exp;
	}
	
	/**
	 * Tokens given once on reaching the rank; 0 when not configured.
	 */
	public int getRankTokens(String rank){
		int exp = getRanksConfig().getInt("Ranks." + rank + ".Tokens-Gift");
		return exp;
	}
	
	public void setExp(Player p, int exp){
		getPlayersConfig().set("Players." + p.getName() + ".Exp", exp);
		savePlayersConfig();
	}
	
	/**
	 * Adds to the stored total; the amount may be negative.
	 */
	public void addExp(Player p, int exp){
		getPlayersConfig().set("Players." + p.getName() + ".Exp", getExp(p) + exp);
		savePlayersConfig();
	}
	
	public int getTokens(Player p){
		int tokens = getPlayersConfig().getInt("Players." + p.getName() + ".Tokens");
		return tokens;
	}
	
	public void setTokens(Player p, int tokens){
		getPlayersConfig().set("Players." + p.getName() + ".Tokens", tokens);
		savePlayersConfig();
	}
	
	/**
	 * Read, add and write back, followed by a save. Example: 40 tokens plus 10 stores 50.
	 */
	public void addTokens(Player p, int tokens){
		getPlayersConfig().set("Players." + p.getName() + ".Tokens", getTokens(p) + tokens);
		savePlayersConfig();
	}
	
	public void removeTokens(Player p, int tokens){
		getPlayersConfig().set("Players." + p.getName() + ".Tokens", getTokens(p) - tokens);
		savePlayersConfig();
	}
	
	/**
	 * Exp still needed to reach the rank after the current one, on the ladder Newbie, Starter,
	 * Pro, Skilled, Elite. Example: a Starter with 120 exp and Pro at 200 gets 80. Elite and any
	 * other rank name give 0; the result goes negative when exp already passes the next threshold
	 * before Rankup runs.
	 */
	public int getNextExp(Player p){
		int exp = 0;
		if(getRank(p).equalsIgnoreCase("Newbie")){
			exp = getRankExp("Starter") - getExp(p);
		}
		if(getRank(p).equalsIgnoreCase("Starter")){
			exp = getRankExp("Pro") - getExp(p);
		}
		if(getRank(p).equalsIgnoreCase("Pro")){
			exp = getRankExp("Skilled") - getExp(p);
		}
		if(getRank(p).equalsIgnoreCase("Skilled")){
			exp = getRankExp("Elite") - getExp(p);
		}
		if(getRank(p).equalsIgnoreCase("Elite")){
			exp = 0;
		}
		return exp;
	}
	
	/**
	 * Checks each step of the ladder in order while leveling is on. The ifs run one after another
	 * and each reads the rank again, so one call can climb several ranks. Example with default
	 * thresholds: a Newbie with 450 exp becomes Starter, Pro and Skilled, not Elite at 700, and
	 * receives 50 + 100 + 150 = 300 tokens.
	 */
	public void Rankup(Player p){
		
		if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
			if(getRank(p).equalsIgnoreCase("Newbie") && getPlayersConfig().getInt("Players." + p.getName() + ".Exp") >= getRankExp("Starter")){
				setRank(p, "Starter");
				// Unless BroadcastLevelup-ForServer is "true", the rank message goes only to
				// players in the game list; otherwise to the whole server.
				if(!getConfig().getString("BroadcastLevelup-ForServer").equalsIgnoreCase("true")){
					for(String s : game){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Starter!");
					}
				}else{
					Bukkit.broadcastMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Starter!");
				}
				addTokens(p, getRankTokens("Starter"));
				p.sendMessage(oitb + "Congrats! you leveled up into Starter rank and earned " + ChatColor.AQUA + getRankTokens("Starter") + ChatColor.GOLD + " Tokens!");
			}
			if(getRank(p).equalsIgnoreCase("Starter") && getPlayersConfig().getInt("Players." + p.getName() + ".Exp") >= getRankExp("Pro")){
				setRank(p, "Pro");
				if(!getConfig().getString("BroadcastLevelup-ForServer").equalsIgnoreCase("true")){
					for(String s : game){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Pro!");
					}
				}else{
					Bukkit.broadcastMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Pro!");
				}
				addTokens(p, getRankTokens("Pro"));
				p.sendMessage(oitb + "Congrats! you leveled up into Pro rank and earned " + ChatColor.AQUA + getRankTokens("Pro") + ChatColor.GOLD + " Tokens!");
			}
			if(getRank(p).equalsIgnoreCase("Pro") && getPlayersConfig().getInt("Players." + p.getName() + ".Exp") >= getRankExp("Skilled")){
				setRank(p, "Skilled");
				if(!getConfig().getString("BroadcastLevelup-ForServer").equalsIgnoreCase("true")){
					for(String s : game){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Skilled!");
					}
				}else{
					Bukkit.broadcastMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Skilled!");
				}
				addTokens(p, getRankTokens("Skilled"));
				p.sendMessage(oitb + "Congrats! you leveled up into Skilled rank and earned " + ChatColor.AQUA + getRankTokens("Skilled") + ChatColor.GOLD + " Tokens!");
			}
			if(getRank(p).equalsIgnoreCase("Skilled") && getPlayersConfig().getInt("Players." + p.getName() + ".Exp") >= getRankExp("Elite")){
				setRank(p, "Elite");
				if(!getConfig().getString("BroadcastLevelup-ForServer").equalsIgnoreCase("true")){
					for(String s : game){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Elite!");
					}
				}else{
					Bukkit.broadcastMessage(oitb + ChatColor.AQUA + p.getName() + ChatColor.GOLD + " just reached the rank " + ChatColor.AQUA + "Elite!");
				}
				addTokens(p, getRankTokens("Elite"));
				p.sendMessage(oitb + "Congrats! you leveled up into Elite rank and earned " + ChatColor.AQUA + getRankTokens("Elite") + ChatColor.GOLD + " Tokens!");
			}
		}
	}
	
	/**
	 * Draws the waiting-room sidebar with tokens, wins and the arena's player count, only when
	 * Scoreboard-InLobby is true and the arena is not running. Each player gets a new scoreboard
	 * object.
	 */
	@SuppressWarnings("deprecation")
	private void updateScoreboardLobby(String arenaName) {
		if(getConfig().getBoolean("Scoreboard-InLobby")){
			Arena arena = getArena(arenaName);
			if(!arena.isInGame()){
				for (String players : arena.getPlayers()) {
					ScoreboardManager manager = Bukkit.getScoreboardManager();
					Scoreboard s = manager.getNewScoreboard();
					Objective objective = s.registerNewObjective("OITB", "dummy");
					objective.setDisplaySlot(DisplaySlot.SIDEBAR);
					objective.setDisplayName(ChatColor.DARK_AQUA + "OITB");

					Score Tokens = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Tokens:"));
					Score Wins = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Wins:"));
					Score Players = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Players:"));
					Tokens.setScore(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + ".Tokens"));
					Wins.setScore(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + ".Wins"));
					// The Players entry is the same for everyone in the arena: the current size of
					// its list.
					Players.setScore(arena.getPlayers().size());

					Bukkit.getPlayer(players).setScoreboard(s);
				}
			}
		}
	}
}
