/*
 * Runs an arena PvP minigame from one plugin class. It loads config.yml plus the arenas, players,
 * signs, ranks and messages YAML files, and answers each /oitb subcommand from one nested if-else
 * chain. It moves players through join, the lobby countdown, the game, and the win or end
 * teardown. Per-player state sits in maps and lists keyed by player name: join fills them, and
 * leave, win and endArena empty them. Player stats live in players.yml or, when use-mysql is true,
 * in one MySQL table, and each stat getter and setter branches on useMySQL.
 */
package me.midelix.oitb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
	 * Uses the logger named "Minecraft", so each message carries its own bracketed prefix to stand
	 * out in the server log.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public static main plugin;
	/**
	 * Chat prefix put in front of nearly every message sent to players; it ends in gold, so the
	 * text after it is gold until another color code appears.
	 */
	String oitb = ChatColor.DARK_AQUA + "[OITB] " + ChatColor.GOLD;
	/**
	 * Inventory contents saved at join under the player's name; restoreinv writes them back and
	 * removes the entry, so each saved array is restored at most once.
	 */
	public HashMap<String, ItemStack[]> items = new HashMap<String, ItemStack[]>();
	/**
	 * Armour slots saved at join next to the items; restoreinv restores and removes them in the
	 * same way.
	 */
	public HashMap<String, ItemStack[]> armour = new HashMap<String, ItemStack[]>();
	/**
	 * Where each player stood before joining. leave, win, endArena and onDisable teleport the
	 * player back here before restoring the inventory.
	 */
	public HashMap<String, Location> location = new HashMap<String, Location>();
	/**
	 * Maps a player name to a lowercased arena name. Commands find a player's arena with
	 * getArena(pmap.get(name)), which gives null for anyone not in an arena, because no arena name
	 * equals null.
	 */
	public HashMap<String, String> pmap = new HashMap<String, String>();
	/**
	 * Cleared with the other per-game entries whenever a player leaves or a game ends.
	 */
	public HashMap<String, Integer> death = new HashMap<String, Integer>();
	/**
	 * Per-game counters shown on the in-game scoreboard. updateScoreboard seeds a missing entry
	 * with 0, and leave, win and endArena drop the entries so the next game starts from zero.
	 */
	public HashMap<String, Integer> killstreak = new HashMap<String, Integer>();
	public HashMap<String, Integer> deathscounter = new HashMap<String, Integer>();
	/**
	 * Kills in the current game. In a kills-type arena, win picks the highest value among the
	 * arena's players as the winner.
	 */
	public HashMap<String, Integer> killscounter = new HashMap<String, Integer>();
	/**
	 * Names of players inside any arena, from join until leave, win or endArena. Join refuses
	 * anyone already listed here or in lobby.
	 */
	ArrayList<String> game = new ArrayList<String>();
	/**
	 * Names of players still in a pre-game lobby. startArena removes each of its players as the
	 * game begins, so every name here is also in game.
	 */
	ArrayList<String> lobby = new ArrayList<String>();
	/**
	 * Whitelist for the first argument. The argument is lowercased before the check, so entries
	 * must stay lowercase; any other word gets Unknown-Command before any branch is tried.
	 */
	List<String> commands = Arrays.asList("join", "leave", "list", "stats", "shop", "create", "delete", "reload", "addspawn", "setlobby", "tokens", "start", "stop", "enable", "disable", "setgloballobby", "lobby");
	/**
	 * Filled with pages in onEnable and reload; handed out in the arena lobby when Lobby-Book is
	 * true.
	 */
	public ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
	/**
	 * Built during field initialization. setName only edits the item's meta, so it works before
	 * onEnable has run.
	 */
	public ItemStack Shop = setName(new ItemStack(Material.EMERALD), ChatColor.AQUA + "Shop");
	/**
	 * Order matters here. Config defaults are written first, then each YAML file is reread and
	 * saved, then arenas become Arena objects before updateSigns runs, because updateSigns finds
	 * arenas only through those objects. The MySQL table is created only when use-mysql is true;
	 * an SQLException there is printed and startup goes on. The guide book is assembled last.
	 */
	@Override
	public void onEnable()
	{
		logger.info("[OneInTheBattle] Has Been Enabled!");
		// The listener receives this instance, so it shares the maps and helpers below.
		getServer().getPluginManager().registerEvents(new listener(this), this);
		// With copyDefaults on, saveConfig writes every key that the bundled default config has
		// and config.yml lacks.
		getConfig().options().copyDefaults(true);
		saveConfig();
		setupArenas();
		setupPlayers();
		setupSigns();
		setupRanks();
		setupMessages();
		// Must come before updateSigns so that getArena can resolve each sign's arena name.
		loadArenas();
		updateSigns();
		// The table statement uses IF NOT EXISTS, so repeating it on every enable leaves an
		// existing table and its rows alone.
		if(useMySQL()){
			try
			{
				createTable();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		// Each addPage call is one page of the book; \n breaks lines within a page and the color
		// codes style the text.
		BookMeta bm = (BookMeta) book.getItemMeta();
		bm.addPage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "  OneInTheBattle  \n \n" + ChatColor.DARK_BLUE + "Game Objective: \n" + ChatColor.BLACK + "OneInTheBattle is a fun pvp game inspired from Blackops 1/2, its a free for all! you get the ability to insta kill others using bow or you can fight with sword \n " + ChatColor.DARK_RED + "Turn The Page Over!");
		bm.addPage(ChatColor.DARK_BLUE + "Bow: \n " + ChatColor.BLACK + "The bow in the game does a huge damage! it insta kills any one with 1 shot!, if you missed then your arrow is gone, if you got a shot, you get the arrow back! \n " + ChatColor.DARK_RED + "Turn The Page Over!");
		bm.addPage(ChatColor.DARK_BLUE + "Tokens: \n " + ChatColor.BLACK + "Tokens can be earned by killing players, tokens are very helpful unlocking new upgrades that will improve your gameplay, to check your tokens use /oitb stats \n and to spend them use /oitb shop \n " + ChatColor.DARK_RED + "Turn The Page Over!");
		bm.addPage(ChatColor.DARK_BLUE + "Info: \n \n" + ChatColor.BLACK + "Plugin made by: " + ChatColor.DARK_RED + " ArenaDev \n \n" + ChatColor.DARK_BLUE + "Description: \n" + ChatColor.BLACK + "Amazing pvp plugin with very great features, its one of the best OneInTheChamber plugins out there! very great multi arenas support and tokens system!");
		bm.setAuthor(ChatColor.AQUA + "ArenaDev");
		bm.setTitle(ChatColor.BOLD + "OneInTheBattle");
		book.setItemMeta(bm);
	}
	/**
	 * Sends every player in any arena back to the spot saved at join, with a fresh scoreboard,
	 * full health and food, the saved inventory and the game mode named by Required-Join-Gamemode.
	 * Signs are updated last so they reflect the arenas' state.
	 */
	@Override
	public void onDisable()
	{
		logger.info("[OneInTheBattle] Has Been Disabled!");
		// Only names in game are handled; these are the players who have saved inventories and
		// locations.
		if(game.size() != 0){
			for(String gameplayers : game){
				Player p = Bukkit.getPlayer(gameplayers);
				ScoreboardManager manager = Bukkit.getScoreboardManager();
				// A new empty scoreboard takes the plugin's sidebar off the player.
				p.setScoreboard(manager.getNewScoreboard());
				p.setHealth(20);
				p.setFoodLevel(20);
				p.setFireTicks(0);
				p.sendMessage(oitb + getMessage("Server-Reload"));
				p.teleport(location.get(Bukkit.getPlayer(gameplayers).getName()));
				// Comes after the teleport; restoreinv also deletes the saved arrays, so a player
				// is restored only once.
				restoreinv(p);
				// Writes players.yml once for each player handled in the loop.
				savePlayersConfig();
				try
				{
					// GameMode.valueOf throws for a name that is not a game mode. The broad catch
					// turns that, and a missing key, into the Required-Gamemode-Incorrect notice.
					p.setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
				}
				catch (Exception e)
				{
					p.sendMessage(oitb + getMessage("Required-Gamemode-Incorrect"));
				}
			}
		}
		updateSigns();
	}
	/**
	 * Both labels run the same handler. With no argument it prints the help list. Otherwise the
	 * first argument must appear in commands and is matched case-insensitively against each
	 * subcommand in turn. Most error paths return true, while some branches return false, which in
	 * Bukkit makes the server also print the usage text registered for the command.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if(commandLabel.equalsIgnoreCase("OneInTheBattle") || commandLabel.equalsIgnoreCase("oitb")){
			if (args.length == 0){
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
			} else { if(!commands.contains(args[0].toLowerCase())){
				sender.sendMessage(oitb + getMessage("Unknown-Command"));
			} else {
				// create takes a name, minimum players, maximum players and a type; the name is
				// lowercased wherever it is stored or looked up.
				if(args[0].equalsIgnoreCase("create")) {
					if(sender.hasPermission("oitb.create")){
						// args.length > 4 guarantees that args[1] through args[4] exist before
						// they are read.
						if(args.length>4 && !args[2].isEmpty() && !args[3].isEmpty() && !args[4].isEmpty()){
							// An existing Arenas.<name> section blocks the create, so an arena
							// cannot be overwritten this way.
							if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
								sender.sendMessage(oitb + "This arena already exists!");
								return true;
						} else {
								try{
									// Parsed only to validate; the value is read again with
									// Integer.valueOf below. An argument such as "two" stops here
									// with the number message.
									Integer.parseInt(args[2]);
								} catch (NumberFormatException nfe){
									sender.sendMessage(oitb + "Min players must be a number!");
									return true;
								}
								// Fewer than two is refused here. Separately, join refuses arenas
								// whose stored minPlayers is below two.
								if(Integer.valueOf(args[2]) < 2){
									sender.sendMessage(oitb + "Min players must be 2 or more!");
									return true;
								}
								try{
									Integer.parseInt(args[3]);
								} catch (NumberFormatException nfe){
									sender.sendMessage(oitb + "Max players must be a number!");
									return true;
								}
								// The type is accepted in any case and stored lowercase; win later
								// picks the winner message and the rewards by comparing it with
								// "lifes".
								if(!args[4].equalsIgnoreCase("kills") && !args[4].equalsIgnoreCase("lifes")){
									sender.sendMessage(oitb + "The arena type must be KILLS or LIFES");
									return true;
								}
								try {
									// New arenas start enabled, with a 30-second start countdown
									// (timer) and a 300-second game limit (endTimer); the
									// countdown and end-timer tasks read these keys.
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
									loadArenas();
									new Arena(args[1].toLowerCase());
							} catch (Exception e) { sender.sendMessage(oitb + "Something is wrong! Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers>");}
								}
						} else { sender.sendMessage(oitb + "Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers> <Type>"); return true; }
					} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
				} else {
					// setlobby stores the sender's exact position and facing under the arena's
					// lobby section, and join reads these keys back to teleport players in. Only a
					// player can run it, since the position comes from the sender.
					if(args[0].equalsIgnoreCase("setlobby")) {
						if (sender instanceof Player){
							Player p = (Player) sender;
							if(p.hasPermission("oitb.setlobby")){
								if(args.length!=1){
									if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
										// Only the world name is stored; join looks the world up
										// again with getWorld when it teleports.
										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.world", p.getWorld().getName());
										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.x", p.getLocation().getX());
										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.y", p.getLocation().getY());
										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.z", p.getLocation().getZ());
										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.pitch", p.getLocation().getPitch());
										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.yaw", p.getLocation().getYaw());
										// The confirmation shows block coordinates, while the
										// stored values keep the fractional position.
										p.sendMessage(oitb +  "You have set the arena " + ChatColor.AQUA + args[1] + ChatColor.GOLD + " lobby to " + ChatColor.AQUA + p.getLocation().getBlockX() + ChatColor.GOLD + ", " + ChatColor.AQUA + p.getLocation().getBlockY() + ChatColor.GOLD + ", " + ChatColor.AQUA + p.getLocation().getBlockZ());
										saveArenasConfig();
									} else { p.sendMessage(oitb + "Couldn't find that arena!"); return true; }
								} else { p.sendMessage(oitb + "Usage: /oitb setlobby <Arena-Name>"); return true; }
							} else { p.sendMessage(oitb + getMessage("No-Permission")); }
						} else { sender.sendMessage(oitb + getMessage("No-Console")); }
					} else {
						// addspawn adds a numbered spawn point at the sender's block position.
						if(args[0].equalsIgnoreCase("addspawn")) {
							if (sender instanceof Player){
								Player p = (Player) sender;
								if(p.hasPermission("oitb.addspawn")){
									if(args.length!=1){
										if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
											// The new number is the count of direct children under
											// spawnpoints plus one. With spawns 1, 2 and 3
											// present, the next one is stored as 4. startArena
											// counts on keys running from 1 upward when it draws a
											// spawn.
											int spawn = getArenasConfig().getConfigurationSection("Arenas." + args[1].toLowerCase() + ".spawnpoints").getKeys(false).size() + 1;
											getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".world", p.getLocation().getWorld().getName());
											// Block coordinates are stored as integers, so
											// startArena teleports players to the corner of the
											// block where the spawn was added.
											getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".x", p.getLocation().getBlockX());
											getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".y", p.getLocation().getBlockY());
											getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".z", p.getLocation().getBlockZ());
											p.sendMessage(oitb +  "You have added the spawn " + ChatColor.AQUA + spawn + ChatColor.GOLD + " To the arena " + ChatColor.AQUA + args[1].toLowerCase());
											saveArenasConfig();
										} else { p.sendMessage(oitb + "Couldn't find that arena!"); return true; }
									} else { p.sendMessage(oitb + "Usage: /oitb addspawn <Arena-Name>"); return true; }
								} else { p.sendMessage(oitb + getMessage("No-Permission")); }
							} else { sender.sendMessage(oitb + getMessage("No-Console")); }
						} else {
							// delete needs the oitb.delete permission and an existing arena.
							if(args[0].equalsIgnoreCase("delete")) {
								if(sender.hasPermission("oitb.delete")){
									if(args.length!=1){
										if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
											// Setting the arena path to null removes its whole
											// section, including lobby and spawn points, before
											// the file is saved.
											getArenasConfig().set("Arenas." + args[1].toLowerCase(), null);
											saveArenasConfig();
											sender.sendMessage(oitb + "The arena " + ChatColor.AQUA + args[1].toLowerCase() + ChatColor.GOLD + " has been deleted!");
											loadArenas();
										} else {sender.sendMessage(oitb + "The arena " + ChatColor.AQUA + args[1].toLowerCase() + ChatColor.GOLD + " doesn't exist!"); return true; }
									} else { sender.sendMessage(oitb + "Usage: /oitb delete <Arena-Name>"); return true; }
								} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
							} else {
								// The header counts every key under Arenas, while the lines below
								// list only the keys that also have an Arena object.
								if(args[0].equalsIgnoreCase("list")) {
									if(getArenasConfig().getConfigurationSection("Arenas") != null){
										sender.sendMessage(oitb +  "List of arenas (" + ChatColor.AQUA + getArenasConfig().getConfigurationSection("Arenas").getKeys(false).size() + ChatColor.GOLD + ")!");
										for(String arenaname : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)) {
											if(getArena(arenaname) != null){
												Arena arena = getArena(arenaname);
												// The state checks run in order and the last match
												// wins. A disabled arena shows Disabled even while
												// it is waiting, and an arena matching none of the
												// flags gets an empty state.
												String state = "";
												if(arena.isInGame()){
													state = ChatColor.RED + "In-Game";
												}
												if(arena.isStarting()){
													state = ChatColor.DARK_PURPLE + "Starting";
												}
												if(arena.isWaiting()){
													state = ChatColor.GREEN + "WAITING";
												}
												if(getArenasConfig().getBoolean("Arenas." + arena.getName() + ".Enabled") == false){
													state = ChatColor.RED + "Disabled";
												}
												// The count is the live player list size against the
												// configured maxPlayers, for example 3/8.
												sender.sendMessage(oitb + ChatColor.AQUA + ChatColor.BOLD + arena.getName() + ChatColor.GOLD + " - " + state + ChatColor.GOLD + " - (" + ChatColor.AQUA + arena.getPlayers().size() + ChatColor.GOLD + "/" + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers") + ChatColor.GOLD + ")");
											}
										}
										return false;
									} else { sender.sendMessage(oitb + getMessage("No-Arenas-Found")); return true; }
								} else {
									// Repeats the onEnable sequence: each YAML file is reread from
									// disk, arenas and signs are refreshed, and the MySQL table is
									// ensured. The book meta is built on a fresh book and then set
									// on the shared book item, so the same ItemStack object is
									// kept. Finally each player in an arena gets the scoreboard
									// that matches the arena's state.
									if(args[0].equalsIgnoreCase("reload")) {
										if(sender.hasPermission("oitb.reload")){
											getConfig().options().copyDefaults(true);
											saveConfig();
											setupArenas();
											setupPlayers();
											setupSigns();
											setupRanks();
											setupMessages();
											loadArenas();
											updateSigns();
											if(useMySQL()){
												try
												{
													createTable();
												}
												catch (SQLException e)
												{
													e.printStackTrace();
												}
											}
											BookMeta bm = (BookMeta) new ItemStack(Material.WRITTEN_BOOK).getItemMeta();
											bm.addPage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "  OneInTheBattle  \n \n" + ChatColor.DARK_BLUE + "Game Objective: \n" + ChatColor.BLACK + "OneInTheBattle is a fun pvp game inspired from Blackops 1/2, its a free for all! you get the ability to insta kill others using bow or you can fight with sword \n " + ChatColor.DARK_RED + "Turn The Page Over!");
											bm.addPage(ChatColor.DARK_BLUE + "Bow: \n " + ChatColor.BLACK + "The bow in the game does a huge damage! it insta kills any one with 1 shot!, if you missed then your arrow is gone, if you got a shot, you get the arrow back! \n " + ChatColor.DARK_RED + "Turn The Page Over!");
											bm.addPage(ChatColor.DARK_BLUE + "Tokens: \n " + ChatColor.BLACK + "Tokens can be earned by killing players, tokens are very helpful unlocking new upgrades that will improve your gameplay, to check your tokens use /oitb stats \n and to spend them use /oitb shop \n " + ChatColor.DARK_RED + "Turn The Page Over!");
											bm.addPage(ChatColor.DARK_BLUE + "Info: \n \n" + ChatColor.BLACK + "Plugin made by: " + ChatColor.DARK_RED + " ArenaDev \n \n" + ChatColor.DARK_BLUE + "Description: \n" + ChatColor.BLACK + "Amazing pvp plugin with very great features, its one of the best OneInTheChamber plugins out there! very great multi arenas support and tokens system!");
											bm.setAuthor(ChatColor.AQUA + "ArenaDev");
											bm.setTitle(ChatColor.BOLD + "OneInTheBattle");
											book.setItemMeta(bm);
											sender.sendMessage(oitb + "Config files has been reloaded!");
											// Any exception while scoreboards are refreshed,
											// including an absent Arenas section, ends the command
											// here with true and no further message.
											try {
										    for(String arenaName : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)) {
										    	Arena arena = getArena(arenaName);
										    	if((arena != null) && (arena.getPlayers().size() != 0)){
		    											// In-game arenas get the full game scoreboard and
		    											// the others the lobby one, which
		    											// updateScoreboardLobby draws only when
		    											// Scoreboard-InLobby is true.
		    											if(arena.isInGame()){
		    												for(String playerName : arena.getPlayers()) {
		    													updateScoreboard(Bukkit.getPlayer(playerName));
		    											}
			   										} else if(!arena.isInGame()) {
			   											for(String playerName : arena.getPlayers()) {
			   												updateScoreboardLobby(Bukkit.getPlayer(playerName));
			   											}
		   											}
										    	}
										    }
										    return false;
											} catch (Exception e) { return true; }
										} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
									} else {
										// join checks conditions in a fixed order, and each
										// failure sends one message and stops. The sender must be
										// a player who is in no game or lobby, and must name an
										// arena present in arenas.yml. The player must be in the
										// required game mode, and the arena needs room, must not
										// be in game, needs at least one spawn and a lobby, must
										// have a sane minPlayers and must be enabled. No state
										// changes until every check has passed.
										if(args[0].equalsIgnoreCase("join")) {
											if(sender instanceof Player){
												Player p = (Player) sender;
												// Both lists are checked, so a player waiting in one
												// lobby cannot join a second arena.
												if(!game.contains(p.getName()) && !lobby.contains(p.getName())){
													if(args.length==1){
														p.sendMessage(oitb + "Usage: /oitb join <Arena-Name>");
														return true;
													}
													if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
														try
														{
															// The player must already be in the configured game
															// mode. An unknown mode name in config.yml makes
															// valueOf throw, and the join is refused with the
															// config notice.
															if (p.getGameMode() != GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase())){
																p.sendMessage(oitb + getMessage("Required-Gamemode").replaceAll("%gamemode%", getConfig().getString("Required-Join-Gamemode").toUpperCase()));
																return true;
															}
														} catch (Exception e) { p.sendMessage(oitb + getMessage("Required-Gamemode-Incorrect")); return true; }
														Arena arena = getArena(args[1].toLowerCase());
														// Full means size >= maxPlayers, and holders of
														// oitb.vip skip this check. With maxPlayers 8 and 8
														// players inside, a vip becomes the ninth.
														if(arena.getPlayers().size() >= getArenasConfig().getInt("Arenas." + arena.getName() +".maxPlayers")){
															if(!p.hasPermission("oitb.vip")){
															p.sendMessage(oitb + getMessage("Arena-Full"));
															return true;
															}
														}
														if(arena.isInGame()){
															p.sendMessage(oitb + getMessage("Arena-InGame"));
															return true;
														}
														// At least one spawn key is required, because
														// startArena draws from these keys.
														if(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().toLowerCase() + ".spawnpoints").getKeys(false).size() == 0){
															p.sendMessage(oitb + getMessage("Not-Enough-Spawnpoints"));
															return true;
														}
														// Null only when the arena has no lobby entry, that
														// is, when setlobby has not been run for it.
														if(getArenasConfig().getString("Arenas." + arena.getName().toLowerCase() + ".lobby") == null){
															p.sendMessage(oitb + getMessage("Lobby-Not-Set"));
															return true;
														}
														// Catches arenas whose minPlayers was edited below
														// two directly in arenas.yml; create already refuses
														// such values.
														if(getArenasConfig().getInt("Arenas." + arena.getName() +".minPlayers") < 2){
															p.sendMessage(oitb + getMessage("MinPlayers-Set-Incorrect"));
															return true;
														}
														if(getArenasConfig().getBoolean("Arenas." + arena.getName() +".Enabled") == false){
															p.sendMessage(oitb + getMessage("Arena-Disabled"));
															return true;
														}
														// The player is registered from here on: arena list,
														// pmap, game and lobby lists, then the saved
														// inventory, armour and position. These must be
														// stored before the inventory is cleared and before
														// the teleport below, or leave would have nothing to
														// restore.
														arena.getPlayers().add(p.getName());
														pmap.put(p.getName(), arena.getName().toLowerCase());
														main.this.game.add(p.getName());
														main.this.lobby.add(p.getName());
														main.this.items.put(p.getName(), p.getInventory().getContents());
														main.this.armour.put(p.getName(), p.getInventory().getArmorContents());
														main.this.location.put(p.getName(), p.getLocation());
														// Makes sure a stats record exists before the lobby
														// scoreboard and later rewards read it.
														checkIsSet(p);
														p.getInventory().clear();
														p.updateInventory();
														// Lobby coordinates are read back exactly as setlobby
														// stored them; pitch and yaw as whole degrees. Note
														// the Location constructor takes yaw before pitch.
														double x = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.x");
														double y = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.y");
														double z = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.z");
														int pitch = getArenasConfig().getInt("Arenas." + args[1].toLowerCase() + ".lobby.pitch");
														int yaw = getArenasConfig().getInt("Arenas." + args[1].toLowerCase() + ".lobby.yaw");
														p.teleport(new Location(Bukkit.getServer().getWorld(getArenasConfig().getString("Arenas." + args[1].toLowerCase() + ".lobby.world")), x ,y, z, yaw, pitch));
														p.sendMessage(ChatColor.AQUA + " -=-=-=-= " + ChatColor.DARK_AQUA + " Arena Info " + ChatColor.AQUA + " =-=-=-=-");
														p.sendMessage(oitb + "You have joined the arena " + ChatColor.AQUA + arena.getName());
														p.sendMessage(oitb + "Type: " + ChatColor.AQUA + getArenasConfig().getString("Arenas." + arena.getName() +".type"));
														p.sendMessage(oitb + "Min Players: " + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena.getName() +".minPlayers"));
														p.sendMessage(oitb + "Max Players: " + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + arena.getName() +".maxPlayers"));
														p.sendMessage(oitb + "A plugin made by " + ChatColor.AQUA + "ArenaDev!");
														p.sendMessage(ChatColor.AQUA + " -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-= ");
														// Join already demanded Required-Join-Gamemode, so
														// when leave restores that mode the player gets back
														// the mode they had.
														p.setGameMode(GameMode.SURVIVAL);
														// Each armour slot is set to air on its own, next to
														// the inventory clear above.
														p.getInventory().setHelmet(new ItemStack(Material.AIR));
														p.getInventory().setChestplate(new ItemStack(Material.AIR));
														p.getInventory().setLeggings(new ItemStack(Material.AIR));
														p.getInventory().setBoots(new ItemStack(Material.AIR));
														p.setHealth(20);
														p.setFoodLevel(20);
														p.setFireTicks(0);
														p.setAllowFlight(false);
														p.setFlying(false);
														// Removes the active potion effects one by one.
														for (PotionEffect effect : p.getActivePotionEffects())
														    p.removePotionEffect(effect.getType());
														// Refreshes every lobby scoreboard in the arena so
														// that the Players line counts the newcomer.
														if(!arena.isInGame()){
															for(String playerName : arena.getPlayers()) {
															updateScoreboardLobby(Bukkit.getPlayer(playerName));
															}
														}
														updateSigns();
														// Runs two ticks, about a tenth of a second, after
														// the join. It clears the inventory again, then adds
														// the book when Lobby-Book is true, and the shop
														// emerald.
														getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
															  public void run() {
																	p.getInventory().clear();
																	if(getConfig().getBoolean("Lobby-Book") == true){
																		p.getInventory().addItem(book);
																	}
																	p.getInventory().addItem(Shop);
																	p.updateInventory();
															}
														}, 2L);
														// Players still needed before the countdown. With
														// minPlayers 4 and 3 inside, 1 is left and the
														// notice below goes out; at or above the minimum the
														// value is 0 or less and no notice is sent.
														int PlayersLeft = getArenasConfig().getInt("Arenas." + arena.getName() +".minPlayers") - arena.getPlayers().size();
														for(String s : arena.getPlayers()){
															Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Player-Join").replaceAll("%player%", p.getName()).replaceAll("%size%", arena.getPlayers().size()+ "").replaceAll("%max%", getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers") + ""));
														}
														if(PlayersLeft >= 1){
														for(String s : arena.getPlayers()){
															Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Players-Left-To-Start").replaceAll("%playersleft%", PlayersLeft + ""));
														}
														}
														// The countdown starts only when none is running and
														// the count equals minPlayers exactly. With
														// minPlayers 2, the second joiner starts it and a
														// third joiner finds isStarting already true.
														if(!arena.isStarting()){
														if(arena.getPlayers().size() == (getArenasConfig().getInt("Arenas." + arena.getName() +".minPlayers"))){
														// Broadcast-Starting is read as text and compared
														// with "true", so the YAML value true and the string
														// "true" both turn the broadcast on.
														if(getConfig().getString("Broadcast-Starting").equalsIgnoreCase("true")){
														    Bukkit.broadcastMessage(oitb + getMessage("Broadcast-Arena-Starting").replaceAll("%arena%", arena.getName()).replaceAll("%seconds%", getArenasConfig().getInt("Arenas." + arena.getName() + ".timer") + ""));
														}
														// Flags the arena as starting once, before the countdown,
														// so join and list see it and leave can cancel it.
														arena.setStarting(true);
														// Repeats every 20 ticks, about once a second, with
														// no initial delay. Each run announces the count
														// when it is the starting value or one of 15, 10, 5,
														// 4, 3, 2 or 1, then counts down by one while the
														// arena is still starting. With timer 30 the first
														// run announces 30 and leaves 29, and the run that
														// announces 1 brings the count to 0 and calls
														// startArena, about 29 seconds after the first run.
														new BukkitRunnable() {
															int Seconds = getArenasConfig().getInt("Arenas." + arena.getName() + ".timer");
															@Override
															public void run() {
																if((Seconds == getArenasConfig().getInt("Arenas." + arena.getName() + ".timer")) || (Seconds == 15) || (Seconds == 10) || (Seconds == 5) || (Seconds == 4) || (Seconds == 3) || (Seconds == 2) || (Seconds == 1)){
																for(String s : arena.getPlayers()){
																	Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Game-Starting").replaceAll("%seconds%", Seconds + ""));
																	// The sound plays for each player at the location of
																	// the player whose join started the countdown.
																	Bukkit.getPlayer(s).playSound(p.getLocation(), Sound.LEVEL_UP,5, 5);
																}
												    		 }
												    		 // startArena and leave both clear isStarting, so
												    		 // after a forced start or a cancel the task resets
												    		 // its counter and cancels itself instead of starting
												    		 // the arena again.
												    		 if(arena.isStarting() && !arena.isInGame()){
												    			 Seconds--;
												    		 } else {
												    			 Seconds = getArenasConfig().getInt("Arenas." + arena.getName() + ".timer");
												    			 this.cancel();
												    		 }
												    		 // Checked after the decrement, so the run that began
												    		 // at 1 is the one that starts the game.
												    		 if(Seconds == 0){
												    			 startArena(arena.getName());
												    			 this.cancel();
												    		 }
															}
														}.runTaskTimer(this, 0L, 20L);
														}
														}
													} else { p.sendMessage(oitb + getMessage("No-Specific-Arena-Found")); return true; }
												} else { p.sendMessage(oitb + getMessage("Already-InGame")); return true; }
											} else { sender.sendMessage(oitb + getMessage("No-Console")); }
										} else {
											// leave finds the arena through pmap and takes the
											// player out of every list. It notifies the others,
											// ends or cancels the game when too few remain, and
											// then returns the player to the state saved at join.
											if(args[0].equalsIgnoreCase("leave")) {
												if (sender instanceof Player){
													Player p = (Player) sender;
													Arena arena = getArena(pmap.get(p.getName()));
													if(arena == null){
														p.sendMessage(oitb + getMessage("Not-In-Game"));
														return true;
													}
													main.this.game.remove(p.getName());
													main.this.lobby.remove(p.getName());
													// Removal runs over every Arena object, not only the
													// one found through pmap.
													for(Arena s : Arena.arenaObjects){
														s.getPlayers().remove(p.getName());
													}
													if(arena.getPlayers().size() >= 0){
													// Elimination notices go only to players of a
													// running game; the counter is the number left after
													// this player was removed.
													if(arena.isInGame()){
														for(String s : arena.getPlayers()){
															Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Player-Eliminated").replaceAll("%player%", p.getName()));
															Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Player-Eliminated-Counter").replaceAll("%players%", arena.getPlayers().size() + ""));
												    		 }
												    	}
												    	}
													// When exactly one player is left in a running game,
													// win settles the result. win also clears the list
													// and marks the arena not in game, so the lobby
													// steps below then loop over nobody.
													if(arena.getPlayers().size() == 1){
														if(arena.isInGame()){
														win(arena.getName());
														}
													}
													if(arena.isStarting()){
														// The countdown is cancelled when the remaining
														// count is below minPlayers. With minPlayers 2 and
														// 3 waiting, one leaving brings it to 2 and the
														// countdown goes on.
														if(arena.getPlayers().size() < getArenasConfig().getInt("Arenas." + arena.getName() +".minPlayers")){
															for(String s : arena.getPlayers()){
														Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Game-Cancelled"));
															}
														// The countdown task sees isStarting false on its
														// next run, resets and cancels, so no game starts.
														arena.setStarting(false);
														}
													}
													if(!arena.isInGame()){
													for(String s : arena.getPlayers()){
														Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Player-Leave-For-Others").replaceAll("%player%", p.getName()).replaceAll("%size%", arena.getPlayers().size()+ "").replaceAll("%max%", getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers") + ""));
							    		 					}
													}
													if(!arena.isInGame()){
														for(String playerName : arena.getPlayers()) {
															updateScoreboardLobby(Bukkit.getPlayer(playerName));
														}
													}
													// The leaving player is reset next: fresh
													// scoreboard, per-game entries removed, health and
													// food refilled, teleport back to the saved
													// position, then the saved inventory.
													ScoreboardManager manager = Bukkit.getScoreboardManager();
													p.setScoreboard(manager.getNewScoreboard());
													main.this.pmap.remove(p.getName());
													main.this.death.remove(p.getName());
													p.sendMessage(oitb + getMessage("Player-Leave"));
													p.setHealth(20);
													p.setFoodLevel(20);
													// The teleport comes before restoreinv, which also
													// deletes the saved inventory entry.
													p.teleport(main.this.location.get(p.getName()));
													restoreinv(p);
													main.this.killstreak.remove(p.getName());
													main.this.deathscounter.remove(p.getName());
													main.this.killscounter.remove(p.getName());
													savePlayersConfig();
													updateSigns();
													try
													{
														// Restores the required join mode, as onDisable
														// does; a bad config value only produces the notice.
														p.setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
													}
													catch (Exception e)
													{
														p.sendMessage(oitb + getMessage("Required-Gamemode-Incorrect"));
													}
													return false;
												} else { sender.sendMessage(oitb +  getMessage("No-Console")); }
											} else {
												// Without a name, stats shows the sender's own
												// record and creates it first if needed. With a
												// name, it shows another player's record.
												if(args[0].equalsIgnoreCase("stats")) {
													if(args.length==1){
														if (sender instanceof Player){
															final Player p = (Player) sender;
															// Makes sure the sender's record exists, so none of
															// the getters below reads a missing row or key.
															checkIsSet(p);
															p.sendMessage(ChatColor.AQUA + " ------ " + ChatColor.GOLD + "Your Stats " + ChatColor.AQUA + "------");
															p.sendMessage(ChatColor.AQUA + "Kills: " + ChatColor.GOLD + getKills(p));
															p.sendMessage(ChatColor.AQUA + "Death: " + ChatColor.GOLD + getDeath(p));
															p.sendMessage(ChatColor.AQUA + "Tokens: " + ChatColor.GOLD + getTokens(p));
															p.sendMessage(ChatColor.AQUA + "Wins: " + ChatColor.GOLD + getWins(p));
															if(getConfig().getBoolean("Leveling-Up-Enabled")){
																p.sendMessage(ChatColor.AQUA + "Rank: " + ChatColor.GOLD + getRank(p));
																// The exp still needed for the next rank is shown
																// only in one's own stats.
																p.sendMessage(ChatColor.AQUA + "Exp to level up: " + ChatColor.GOLD + getNextExp(p));
															}
															p.sendMessage(ChatColor.GOLD + "To check others stats use /oitb stats <Player-Name>");
															return true;
														} else { sender.sendMessage(oitb + "This command may only be used by a player! but you can check others stats with /oitb stats <Player-Name>"); return true; }
													} else {
														// Only online players are found, so offline players'
														// stats cannot be looked up this way.
														final Player target = Bukkit.getPlayer(args[1]);
														if(target == null){
															sender.sendMessage(oitb + getMessage("Player-Not-Found"));
															return true;
														}
														// A record counts as found when the MySQL row exists
														// or, in YAML mode, when Kills, Tokens and Death are
														// all present. The target's record is not created
														// here.
														boolean found;
														if(useMySQL()){
															if(playerDataContainsPlayer(target) == true) { found = true; } else { found = false; }
														} else { if(getPlayersConfig().contains("Players." + target.getName() + ".Kills") && getPlayersConfig().contains("Players." + target.getName() + ".Tokens") && getPlayersConfig().contains("Players." + target.getName() + ".Death") ) { found = true; } else { found = false; } }
														if(found){
															sender.sendMessage(oitb + ChatColor.AQUA + " -=-=-=-=-=-= " + ChatColor.GOLD + args[1] + " Stats " + ChatColor.AQUA + "=-=-=-=-=-=-");
															sender.sendMessage(oitb + "Kills: " + ChatColor.GOLD + getKills(target));
															sender.sendMessage(oitb + "Death: " + ChatColor.GOLD + getDeath(target));
															sender.sendMessage(oitb + "Tokens: " + ChatColor.GOLD + getTokens(target));
															sender.sendMessage(oitb + "Wins: " + ChatColor.GOLD + getWins(target));
															if(getConfig().getBoolean("Leveling-Up-Enabled")){
																sender.sendMessage(oitb + "Rank: " + ChatColor.GOLD + getRank(target));
															}
														} else { sender.sendMessage(oitb + getMessage("Player-Not-Found")); }
													}
												} else {
													// Builds a 27-slot menu of upgrades the sender does
													// not own yet, reading the five upgrade levels from
													// MySQL or players.yml.
													if(args[0].equalsIgnoreCase("shop")) {
														if (sender instanceof Player){
															Player p = (Player) sender;
															// Creates the stats record first, so the lookups
															// below find a row or keys.
															checkIsSet(p);
															Inventory inv = Bukkit.createInventory(null, 27, "" + ChatColor.AQUA + ChatColor.MAGIC + "!!" + ChatColor.GOLD + " Upgrades Shop " + ChatColor.AQUA + ChatColor.MAGIC + "!!");
															int sword = 0;
															int chestplate = 0;
															int arrows = 0;
															int healonkill = 0;
															int bomber = 0;
															// Tokens are read once and used for every
															// affordability line in the menu.
															int tokens = getTokens(p);
															// Five separate queries run on one connection. If
															// one throws, the exception is printed, the levels
															// not yet read stay 0, and the menu offers those
															// upgrades as not bought.
															if(useMySQL()){
																try
																{
																	Connection c = getMySQLConnection();
																	String prefix = getConfig().getString("table-prefix");
																	PreparedStatement swordQuery = c.prepareStatement("SELECT sword FROM " + prefix +" WHERE player_name = ?");
																	swordQuery.setString(1, p.getName());
																	ResultSet swordResult = swordQuery.executeQuery();
																	swordResult.next();
																	sword = swordResult.getInt("sword");
																	PreparedStatement chestplateQuery = c.prepareStatement("SELECT chestplate FROM " + prefix +" WHERE player_name = ?");
																	chestplateQuery.setString(1, p.getName());
																	ResultSet chestplateResult = chestplateQuery.executeQuery();
																	chestplateResult.next();
																	chestplate = chestplateResult.getInt("chestplate");
																	PreparedStatement arrowsQuery = c.prepareStatement("SELECT arrows FROM " + prefix +" WHERE player_name = ?");
																	arrowsQuery.setString(1, p.getName());
																	ResultSet arrowsResult = arrowsQuery.executeQuery();
																	arrowsResult.next();
																	arrows = arrowsResult.getInt("arrows");
																	PreparedStatement healonkillQuery = c.prepareStatement("SELECT healonkill FROM " + prefix +" WHERE player_name = ?");
																	healonkillQuery.setString(1, p.getName());
																	ResultSet healonkillResult = healonkillQuery.executeQuery();
																	healonkillResult.next();
																	healonkill = healonkillResult.getInt("healonkill");
																	PreparedStatement bomberQuery = c.prepareStatement("SELECT bomber FROM " + prefix +" WHERE player_name = ?");
																	bomberQuery.setString(1, p.getName());
																	ResultSet bomberResult = bomberQuery.executeQuery();
																	bomberResult.next();
																	bomber = bomberResult.getInt("bomber");
																	c.close();
																	swordQuery.close();
																	chestplateQuery.close();
																	arrowsQuery.close();
																	healonkillQuery.close();
																	bomberQuery.close();
																	swordResult.close();
																	chestplateResult.close();
																	arrowsResult.close();
																	healonkillResult.close();
																	bomberResult.close();
																}
																catch (SQLException e)
																{
																	e.printStackTrace();
																}
															} else {
																// In YAML mode a missing key reads as 0, the same as
																// not bought.
																sword = getPlayersConfig().getInt("Players." + p.getName() + ".sword");
																chestplate = getPlayersConfig().getInt("Players." + p.getName() + ".chestplate");
																arrows = getPlayersConfig().getInt("Players." + p.getName() + ".arrows");
																healonkill = getPlayersConfig().getInt("Players." + p.getName() + ".healonkill");
																bomber = getPlayersConfig().getInt("Players." + p.getName() + ".bomber");
															}
															// The sword upgrades in steps: level 0 offers the
															// gold sword, level 1 the stone sword, and level 2
															// shows no sword item.
															if(sword == 0){
																ItemStack goldsword = setName(new ItemStack(Material.GOLD_SWORD), ChatColor.GREEN + "Gold-Sword Upgrade");
																ItemMeta im = goldsword.getItemMeta();
																List<String> loreList = new ArrayList<String>();
																loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("GoldSword-Price"));
																loreList.add(ChatColor.GOLD + "Gives the player a gold sword instead of a wooden sword");
																loreList.add("");
																// Affordability uses >=, so an exact balance is
																// enough: price 100 with 100 tokens shows Click to
																// buy.
																if(tokens >= getConfig().getInt("GoldSword-Price")){
																	loreList.add(ChatColor.GREEN + "Click to buy!");
																} else { loreList.add(ChatColor.RED + "Not enough tokens!"); }
																im.setLore(loreList);
																goldsword.setItemMeta(im);
																inv.addItem(goldsword);
															}
															if(sword == 1){
																ItemStack stonesword = setName(new ItemStack(Material.STONE_SWORD), ChatColor.GREEN + "Stone-Sword Upgrade");
																ItemMeta im = stonesword.getItemMeta();
																List<String> loreList = new ArrayList<String>();
																loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("StoneSword-Price"));
																loreList.add(ChatColor.GOLD + "Gives the player a stone sword instead of gold sword");
																loreList.add("");
																if(tokens >= getConfig().getInt("StoneSword-Price")){
																	loreList.add(ChatColor.GREEN + "Click to buy!");
																} else { loreList.add(ChatColor.RED + "Not enough tokens!"); }
																im.setLore(loreList);
																stonesword.setItemMeta(im);
																inv.addItem(stonesword);
															}
															// Chestplate, arrows, health and bomber each have a
															// single step: 0 shows the offer and any other value
															// hides it.
															if(chestplate == 0){
																ItemStack goldChestplate = setName(new ItemStack(Material.GOLD_CHESTPLATE), ChatColor.GREEN + "Gold-Chestplate Upgrade");
																ItemMeta im = goldChestplate.getItemMeta();
																List<String> loreList = new ArrayList<String>();
																loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("GoldChestplate-Price"));
																loreList.add(ChatColor.GOLD + "Upgrades player chestplate into a gold one");
																loreList.add("");
																if(tokens >= getConfig().getInt("GoldChestplate-Price")){
																	loreList.add(ChatColor.GREEN + "Click to buy!");
																} else { loreList.add(ChatColor.RED + "Not enough tokens!"); }
																im.setLore(loreList);
																goldChestplate.setItemMeta(im);
																inv.addItem(goldChestplate);
															}
															if(arrows == 0){
																ItemStack arrow = setName(new ItemStack(Material.ARROW), ChatColor.GREEN + "Double-Arrow Upgrade");
																ItemMeta im = arrow.getItemMeta();
																List<String> loreList = new ArrayList<String>();
																loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("DoubleArrow-Price"));
																loreList.add(ChatColor.GOLD + "Gives the player double arrows!");
																loreList.add("");
																if(tokens >= getConfig().getInt("DoubleArrow-Price")){
																	loreList.add(ChatColor.GREEN + "Click to buy!");
																} else { loreList.add(ChatColor.RED + "Not enough tokens!"); }
																im.setLore(loreList);
																arrow.setItemMeta(im);
																inv.addItem(arrow);
															}
															if(healonkill == 0){
																ItemStack heal = setName(new ItemStack(Material.MELON), ChatColor.GREEN + "Health Perk");
																ItemMeta im = heal.getItemMeta();
																List<String> loreList = new ArrayList<String>();
																loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("HealthPerk-Price"));
																loreList.add(ChatColor.GOLD + "When you kill a player your health will backup to max");
																loreList.add("");
																if(tokens >= getConfig().getInt("HealthPerk-Price")){
																	loreList.add(ChatColor.GREEN + "Click to buy!");
																} else { loreList.add(ChatColor.RED + "Not enough tokens!"); }
																im.setLore(loreList);
																heal.setItemMeta(im);
																inv.addItem(heal);
															}
															if(bomber == 0){
																ItemStack bomberItem = setName(new ItemStack(Material.TNT), ChatColor.GREEN + "Bomber Perk");
																ItemMeta im = bomberItem.getItemMeta();
																List<String> loreList = new ArrayList<String>();
																loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + getConfig().getInt("BomberPerk-Price"));
																loreList.add(ChatColor.GOLD + "When you die, a tnt will drop at your death location");
																loreList.add("");
																if(tokens >= getConfig().getInt("BomberPerk-Price")){
																	loreList.add(ChatColor.GREEN + "Click to buy!");
																} else { loreList.add(ChatColor.RED + "Not enough tokens!"); }
																im.setLore(loreList);
																bomberItem.setItemMeta(im);
																inv.addItem(bomberItem);
															}
															// The all-unlocked item appears only when sword is 2
															// and each other level is 1.
															if((sword == 2) && (chestplate == 1) && (arrows == 1) && (healonkill == 1) && (bomber == 1)){
																inv.addItem(setName(new ItemStack(Material.PUMPKIN), ChatColor.GOLD + "You have unlocked all upgrades and perks!"));
															}
															p.openInventory(inv);
														} else { sender.sendMessage(oitb + getMessage("No-Console")); }
													} else {
														// add, set and remove each need their own
														// permission, an online target in args[2] and an
														// amount in args[3].
														if(args[0].equalsIgnoreCase("tokens")) {
															if(args.length==1){
																sender.sendMessage(oitb + "/oitb Tokens Add");
																sender.sendMessage(oitb + "/oitb Tokens Set");
																sender.sendMessage(oitb + "/oitb Tokens Remove");
																return true;
															}
															if(args[1].equalsIgnoreCase("add")) {
																if(sender.hasPermission("oitb.addtokens")){
																	if(args.length==2){
																		sender.sendMessage(oitb + getMessage("Must-Specify-A-Player"));
																		return true;
																	}
																	// getPlayer finds online players only, so tokens
																	// cannot be changed for an offline player here.
																	Player target = Bukkit.getServer().getPlayer(args[2]);
																	if(target==null){
					    												sender.sendMessage(oitb + getMessage("Player-Not-Found"));
					    												return true;
																	}
																	if(args.length==3){
																		sender.sendMessage(oitb + getMessage("Must-Specify-Tokens-Amount"));
																		return true;
																	}
																	// The catch wraps parsing, the change and the
																	// messages, so any exception in that block shows the
																	// not-a-number message. Integer.valueOf accepts a
																	// leading minus, so add -5 lowers the balance by
																	// five.
																	if(!args[3].isEmpty()){
																		try{
																			addTokens(target, Integer.valueOf(args[3]));
																			sender.sendMessage(oitb + "You gave " + ChatColor.AQUA + target.getName() + ChatColor.AQUA + " " + args[3] + ChatColor.GOLD + " Tokens!" );
																			target.sendMessage(oitb + "You have earned " + ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens !!");
																			savePlayersConfig();
																			// If the target is in an arena, its scoreboard is
																			// redrawn with the new balance, the game or lobby
																			// version depending on the arena's state.
																			Arena arena = getArena(pmap.get(target.getName()));
																			if(arena != null){
																				if(arena.isInGame()){
																					updateScoreboard(target);
																				} else { updateScoreboardLobby(target); }
																			}
											    						} catch (Exception e){
											    							sender.sendMessage(oitb + "This is not a number!");
											    						}
																	}
																} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
															} else {
																if(args[1].equalsIgnoreCase("set")) {
																	if(sender.hasPermission("oitb.settokens")){
																		if(args.length==2){
																			sender.sendMessage(oitb + getMessage("Must-Specify-A-Player"));
																			return true;
																		}
																		Player target = Bukkit.getServer().getPlayer(args[2]);
																		if(target==null){
						    												sender.sendMessage(oitb + getMessage("Player-Not-Found"));
						    												return true;
																		}
																		if(args.length==3){
																			sender.sendMessage(oitb + getMessage("Must-Specify-Tokens-Amount"));
																			return true;
																		}
																		if(!args[3].isEmpty()){
																		try{
						    												// Replaces the balance with the given value.
						    												setTokens(target, Integer.valueOf(args[3]));
						    												sender.sendMessage(oitb + "You have set " + ChatColor.AQUA + target.getName() + ChatColor.GOLD + " Tokens to " + ChatColor.AQUA + args[3]);
						    												target.sendMessage(oitb + "Your tokens have been set to " + ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens !!");
						    												savePlayersConfig();
					    													Arena arena = getArena(pmap.get(target.getName()));
					    													if(arena != null){
					    														if(arena.isInGame()){
					    															updateScoreboard(target);
					    														} else { updateScoreboardLobby(target); }
					    													}
											    						} catch (Exception e){
											    							sender.sendMessage(oitb+ "This is not a number!");
											    						}
																		}
																	} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
																} else {
																	if(args[1].equalsIgnoreCase("remove")) {
																		if(sender.hasPermission("oitb.removetokens")){
																			if(args.length==2){
																				sender.sendMessage(oitb + getMessage("Must-Specify-A-Player"));
																				return true;
																			}
																			Player target = Bukkit.getServer().getPlayer(args[2]);
																			if(target==null){
							    												sender.sendMessage(oitb + getMessage("Player-Not-Found"));
							    												return true;
																			}
																			if(args.length==3){
																				sender.sendMessage(oitb + getMessage("Must-Specify-Tokens-Amount"));
																				return true;
																			}
																			if(!args[3].isEmpty()){
																			try{
							    												// No lower bound applies: removing 50 from 30 leaves
							    												// -20.
							    												removeTokens(target, Integer.valueOf(args[3]));
							    												sender.sendMessage(oitb + "You have removed " + ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens From " + ChatColor.AQUA + target.getName() + "!");
							    												target.sendMessage(oitb + "You have lost " + ChatColor.AQUA + args[3] + ChatColor.GOLD + " Tokens !!");
							    												savePlayersConfig();
							    												Arena arena = getArena(pmap.get(target.getName()));
							    												if(arena != null){
							    													if(arena.isInGame()){
							    														updateScoreboard(target);
							    													} else { updateScoreboardLobby(target); }
							    												}
											    								} catch (Exception e){
											    									sender.sendMessage(oitb + "This is not a number!");
											    								}
																			}
																		} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
																	}
																}
															}
														} else {
															// start forces a start without the countdown. It
															// needs an Arena object that is not already in game
															// and holds at least two players. startArena clears
															// isStarting, so a running countdown cancels itself
															// on its next run.
															if(args[0].equalsIgnoreCase("start")) {
																if(sender.hasPermission("oitb.start")){
																	if(args.length==1){
																		sender.sendMessage(oitb + "Usage: /oitb start <Arena-Name>");
																		return true;
																	}
																	Arena arena = getArena(args[1].toLowerCase());
																	if(arena != null){
																		if(arena.isInGame()){
																			sender.sendMessage(oitb + "This arena have already started!");
																			return true;
																		}
																		if(arena.getPlayers().size() < 2){
																			sender.sendMessage(oitb + "This arena cant start with less than 2 players!");
																			return true;
																		}
																		startArena(arena.getName());
																		sender.sendMessage(oitb + "You have forced the arena " + ChatColor.AQUA + arena.getName() + ChatColor.GOLD + " to start!");
																		for(String s : arena.getPlayers()){
																			Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + sender.getName() + ChatColor.GOLD + " have forced this arena to start!");
																		}
																		return false;
																	} else { sender.sendMessage(oitb + getMessage("No-Specific-Arena-Found")); }
																} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
															} else {
																// stop works only on a running game. endArena sends
																// everyone back and clears the list, and the end
																// timer cancels on its next run because the arena is
																// no longer in game.
																if(args[0].equalsIgnoreCase("stop")) {
																	if(sender.hasPermission("oitb.stop")){
																		if(args.length==1){
																			sender.sendMessage(oitb + "Usage: /oitb stop <Arena-Name>");
																			return true;
																		}
																		Arena arena = getArena(args[1].toLowerCase());
																		if(arena != null){
																			if(!arena.isInGame()){
																				sender.sendMessage(oitb + "This arena is not in game!");
																				return true;
																			}
																			endArena(arena.getName());
																		} else { sender.sendMessage(oitb + "Couldn't find that arena!"); }
																	} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
																} else {
																	if(args[0].equalsIgnoreCase("setgloballobby")) {
																		if (sender instanceof Player){
																			Player p = (Player) sender;
																			if(p.hasPermission("oitb.setgloballobby")){
																				// The global lobby goes into config.yml rather than
																				// arenas.yml, so deleting arenas leaves it in place.
																				getConfig().set("Global-Lobby.world", p.getWorld().getName());
																				// Stores the exact position as doubles, which the
																				// lobby command reads back.
																				getConfig().set("Global-Lobby.x", p.getLocation().getX());
																				getConfig().set("Global-Lobby.y", p.getLocation().getY());
																				getConfig().set("Global-Lobby.z", p.getLocation().getZ());
																				getConfig().set("Global-Lobby.pitch", p.getLocation().getPitch());
																				getConfig().set("Global-Lobby.yaw", p.getLocation().getYaw());
																				saveConfig();
																				p.sendMessage(oitb +  "You have set the global lobby at " + ChatColor.AQUA + p.getLocation().getBlockX() + ChatColor.GOLD + ", " + ChatColor.AQUA + p.getLocation().getBlockY() + ChatColor.GOLD + ", " + ChatColor.AQUA + p.getLocation().getBlockZ() + ChatColor.GOLD + "!");
																			} else { p.sendMessage(oitb + getMessage("No-Permission")); }
																		} else { sender.sendMessage(oitb + getMessage("No-Console")); }
																	} else {
																		if(args[0].equalsIgnoreCase("lobby")) {
																			if (sender instanceof Player){
																				Player p = (Player) sender;
																				// The lobby command is open only to players with no
																				// arena in pmap, so nobody can leave a game this
																				// way.
																				Arena arena = getArena(pmap.get(p.getName()));
																				if(arena == null){
																					// Global-Lobby.world is the marker that
																					// setgloballobby has run. The coordinates below are
																					// read exactly like the arena lobby.
																					if(getConfig().contains("Global-Lobby.world")){
																						double x = getConfig().getDouble("Global-Lobby.x");
																						double y = getConfig().getDouble("Global-Lobby.y");
																						double z = getConfig().getDouble("Global-Lobby.z");
																						// Yaw and pitch come back as whole degrees.
																						int yaw = getConfig().getInt("Global-Lobby.yaw");
																						int pitch = getConfig().getInt("Global-Lobby.pitch");
																						p.teleport(new Location(Bukkit.getServer().getWorld(getConfig().getString("Global-Lobby.world")), x ,y, z, yaw, pitch));
																						p.sendMessage(oitb + "You have been teleported to the lobby!");
																					} else { p.sendMessage(oitb + "Global lobby have not been set yet!"); }
																				} else { p.sendMessage(oitb + "You cant go to lobby while in game!"); }
																			} else { sender.sendMessage(oitb + getMessage("No-Console")); }
																		} else {
																			// enable takes one arena name or All. A single arena
																			// changes only when it is currently disabled;
																			// otherwise the sender is told it already is
																			// enabled.
																			if(args[0].equalsIgnoreCase("Enable")) {
																				if(sender.hasPermission("oitb.enable")){
																					if(args.length<2){
																						sender.sendMessage(oitb + "Usage: /oitb enable <Arena-Name> | All");
																						return true;
																					} else {
																						if(!args[1].equalsIgnoreCase("All")){
																							if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
																								if(getArenasConfig().getBoolean("Arenas." + args[1].toLowerCase() + ".Enabled") == false){
																									getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".Enabled", true);
																									saveArenasConfig();
																									sender.sendMessage(oitb + "The arena " + ChatColor.AQUA + args[1].toLowerCase() + ChatColor.GOLD + " has been" + ChatColor.GREEN + " enabled!");
																									updateSigns();
																								} else { sender.sendMessage(oitb + "The arena " + args[1].toLowerCase() + " is already enabled!"); return true; }
																							} else { sender.sendMessage(oitb + "Couldn't find this arena!"); return true; }
																						} else {
																							if(args[1].equalsIgnoreCase("All")){
																								// With All, every arena is set, saved and announced
																								// one at a time, and signs are refreshed after each
																								// one.
																								for(String arenas : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)) {
																									getArenasConfig().set("Arenas." + arenas + ".Enabled", true);
																									saveArenasConfig();
																									sender.sendMessage(oitb + "You have enabled the arena: " + ChatColor.AQUA + arenas);
																									updateSigns();
																								}
																								return false;
																							}
																						}
																					}
																				} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
																			} else {
																				// Mirrors enable with false. Join refuses disabled
																				// arenas, and updateSigns and list show them as
																				// Disabled.
																				if(args[0].equalsIgnoreCase("Disable")) {
																					if(sender.hasPermission("oitb.disable")){
																						if(args.length<2){
																							sender.sendMessage(oitb + "Usage: /oitb disable <Arena-Name> | All");
																							return true;
																						} else {
																							if(!args[1].equalsIgnoreCase("All")){
																								if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())){
																									if(getArenasConfig().getBoolean("Arenas." + args[1].toLowerCase() + ".Enabled") == true){
																										getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".Enabled", false);
																										saveArenasConfig();
																										sender.sendMessage(oitb + "The arena " + ChatColor.AQUA + args[1].toLowerCase() + ChatColor.GOLD + " has been " + ChatColor.RED + "disabled!");
																										updateSigns();
																									} else { sender.sendMessage(oitb + "The arena " + args[1].toLowerCase() + " is already disabled!"); return true; }
																								} else { sender.sendMessage(oitb + getMessage("No-Specific-Arena-Found")); return true; }
																							} else {
																								if(args[1].equalsIgnoreCase("All")){
																									for(String arenas : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)) {
																										getArenasConfig().set("Arenas." + arenas + ".Enabled", false);
																										saveArenasConfig();
																										sender.sendMessage(oitb + "You have disabled the arena: " + ChatColor.AQUA + arenas);
																										updateSigns();
																									}
																									return false;
																								}
																							}
																						}
																					} else { sender.sendMessage(oitb + getMessage("No-Permission")); }
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			}
		}
		// Reached for other labels and for branches that end without a return of their own.
		return false;
	}
	/**
	 * The arenas.yml configuration, loaded on first use by getArenasConfig. The same
	 * load-on-demand pattern repeats below for the players, signs, ranks and messages files.
	 */
	private FileConfiguration ArenasConfig = null;
	private File customArenasConfig = null;
	/**
	 * Points at the file in the plugin's data folder and reads it from disk, dropping any unsaved
	 * changes in memory. If the jar bundles an arenas.yml, it is attached as defaults, so reads of
	 * keys missing from the file fall back to it.
	 */
	public void reloadArenasConfig()
	{
		if (customArenasConfig == null) {
			customArenasConfig = new File(getDataFolder(), "arenas.yml");
		}
		ArenasConfig = YamlConfiguration.loadConfiguration(customArenasConfig);
		InputStream defConfigStream = this.getResource("arenas.yml");
		if (defConfigStream != null) {
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
				ArenasConfig.setDefaults(defConfig);
		}
	}
	/**
	 * Loads lazily, so callers never get null from it.
	 */
	public FileConfiguration getArenasConfig()
	{
		if (ArenasConfig == null) {
			reloadArenasConfig();
		}
		return ArenasConfig;
	}
	/**
	 * Does nothing before the first load, because both fields are set only by reloadArenasConfig.
	 * Write errors are logged, not thrown.
	 */
	public void saveArenasConfig()
	{
		if ((ArenasConfig == null) || (customArenasConfig == null)) {
			return;
		}
		try
		{
			getArenasConfig().save(customArenasConfig);
		}
		catch (IOException ex)
		{
			logger.info("[OneInTheBattle] Couldn't save Arenas.yml!");
		}
	}
	private FileConfiguration PlayersConfig = null;
	private File customPlayersConfig = null;
	/**
	 * Same pattern for players.yml, which holds the per-player stats and upgrade levels when MySQL
	 * is off.
	 */
	public void reloadPlayersConfig()
	{
		if (customPlayersConfig == null) {
			customPlayersConfig = new File(getDataFolder(), "players.yml");
		}
		PlayersConfig = YamlConfiguration.loadConfiguration(customPlayersConfig);
		InputStream defConfigStream = this.getResource("players.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			PlayersConfig.setDefaults(defConfig);
		}
	}
	public FileConfiguration getPlayersConfig()
	{
		if (PlayersConfig == null) {
			reloadPlayersConfig();
		}
		return PlayersConfig;
	}
	/**
	 * Called after almost every stat change in YAML mode, so the file on disk follows each change.
	 */
	public void savePlayersConfig()
	{
		if ((PlayersConfig == null) || (customPlayersConfig == null)) {
			return;
		}
		try
		{
			getPlayersConfig().save(customPlayersConfig);
		}
		catch (IOException ex)
		{
			logger.info("[KitBattle] Couldn't save players.yml!");
		}
	}
	private FileConfiguration SignsConfig = null;
	private File customSignsConfig = null;
	/**
	 * signs.yml: each key under Signs is an arena name holding the world and block position of
	 * that arena's sign.
	 */
	public void reloadSignsConfig()
	{
		if (customSignsConfig == null) {
			customSignsConfig = new File(getDataFolder(), "signs.yml");
		}
		SignsConfig = YamlConfiguration.loadConfiguration(customSignsConfig);
		InputStream defConfigStream = this.getResource("signs.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			SignsConfig.setDefaults(defConfig);
		}
	}
	public FileConfiguration getSignsConfig()
	{
		if (SignsConfig == null) {
			reloadSignsConfig();
		}
		return SignsConfig;
	}
	public void saveSignsConfig()
	{
		if ((SignsConfig == null) || (customSignsConfig == null)) {
			return;
		}
		try
		{
			getSignsConfig().save(customSignsConfig);
		}
		catch (IOException ex)
		{
			logger.info("[KitBattle] Couldn't save signs.yml!");
		}
	}
	private FileConfiguration RanksConfig = null;
	private File customRanksConfig = null;
	/**
	 * ranks.yml: the ordered rank list with exp thresholds and token gifts, plus the name of the
	 * Default rank.
	 */
	public void reloadRanksConfig()
	{
		if (customRanksConfig == null) {
			customRanksConfig = new File(getDataFolder(), "ranks.yml");
		}
		RanksConfig = YamlConfiguration.loadConfiguration(customRanksConfig);
		InputStream defConfigStream = this.getResource("ranks.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			RanksConfig.setDefaults(defConfig);
		}
	}
	public FileConfiguration getRanksConfig()
	{
		if (RanksConfig == null) {
			reloadRanksConfig();
		}
		return RanksConfig;
	}
	public void saveRanksConfig()
	{
		if ((RanksConfig == null) || (customRanksConfig == null)) {
			return;
		}
		try
		{
			getRanksConfig().save(customRanksConfig);
		}
		catch (IOException ex)
		{
			logger.info("[OneInTheBattle] Couldn't save Ranks.yml!");
		}
	}
	
	private FileConfiguration MessagesConfig = null;
	private File customMessagesConfig = null;
	/**
	 * messages.yml: the chat templates that getMessage reads.
	 */
	public void reloadMessagesConfig()
	{
		if (customMessagesConfig == null) {
			customMessagesConfig = new File(getDataFolder(), "messages.yml");
		}
		MessagesConfig = YamlConfiguration.loadConfiguration(customMessagesConfig);
		InputStream defConfigStream = this.getResource("messages.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			MessagesConfig.setDefaults(defConfig);
		}
	}
	public FileConfiguration getMessagesConfig()
	{
		if (MessagesConfig == null) {
			reloadMessagesConfig();
		}
		return MessagesConfig;
	}
	public void saveMessagesConfig()
	{
		if ((MessagesConfig == null) || (customMessagesConfig == null)) {
			return;
		}
		try
		{
			getMessagesConfig().save(customMessagesConfig);
		}
		catch (IOException ex)
		{
			logger.info("[OneInTheBattle] Couldn't save Messages.yml!");
		}
	}
	
	/**
	 * Creates an Arena for each key under Arenas. It returns early when the section is absent or
	 * empty. When contains matches, return ends the whole loop, not just that key.
	 */
	public void loadArenas()
	{
		if (getArenasConfig().contains("Arenas") == false) {
			return;
		}
		if (getArenasConfig().getConfigurationSection("Arenas").getKeys(false).size() == 0) {
			return;
		}
		for (String keys : getArenasConfig().getConfigurationSection("Arenas").getKeys(false))
		{
			if (Arena.arenaObjects.contains(keys)) {
				return;
			}
			new Arena(keys);
		}
	}
	/**
	 * Linear search of the static Arena list with case-sensitive equals, so callers lowercase the
	 * name first. A null or unknown name gives null.
	 */
	public Arena getArena(String name)
    {

	    	for(Arena arena: Arena.arenaObjects)
	    	{
	    		if(arena.getName().equals(name))
	    		{
	    			return arena;
	    		}
	    	}
	    	return null;
    }
	/**
	 * Changes the display name in place and returns the same stack, so it can wrap a new ItemStack
	 * inline.
	 */
	public ItemStack setName(ItemStack is, String name)
    {
		ItemMeta m = is.getItemMeta();
        m.setDisplayName(name);
        is.setItemMeta(m);
        return is;
    }
    /**
     * Ends a game with a result. The arena is marked not in game and signs are updated first. Each
     * player gets a winner broadcast and is then returned and reset; in lifes arenas each
     * remaining player also gets a win, tokens, exp and a rank check. Finally players.yml is saved
     * and the list is cleared.
     */
    public void win(String arenaName){
    		Arena arena = getArena(arenaName);
    		arena.setInGame(false);
    		String bestPlayer = "";
    		int bestScore = 0;
    		updateSigns();
    		for(String s : arena.getPlayers()){
    			// leave calls win when one player is left, so in a lifes arena the broadcast names
    			// that remaining player.
    			if(getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")){
    				Bukkit.broadcastMessage(oitb + getMessage("Win-Message-Type-Lifes").replaceAll("%arena%", arena.getName()).replaceAll("%player%", Bukkit.getPlayer(s).getName() ));
    			} else {
    				// Scans this arena's entries in killscounter, and HashMap iteration has no fixed order.
    				for(Map.Entry<String, Integer> entry : main.this.killscounter.entrySet()) {
    					// Strict > means a tie keeps whichever entry the map yields first.
    					// bestScore starts at 0, so with no kills at all the winner text has an
    					// empty name and a score of 0.
    					if(entry.getValue() > bestScore && arena.getPlayers().contains(entry.getKey())){
    						bestScore = entry.getValue();
    						bestPlayer = entry.getKey();
    					}
    		    	}
    				Bukkit.broadcastMessage(oitb + getMessage("Win-Message-Type-Kills").replaceAll("%arena%", arena.getName()).replaceAll("%player%", bestPlayer).replaceAll("%score%", bestScore + ""));
    			}
    			Bukkit.getPlayer(s).sendMessage(oitb + "Thanks for playing, plugin made by " + ChatColor.AQUA + "ArenaDev");
    			// Each player leaves game and pmap here, inside the loop; the arena list itself is
    			// cleared only after the loop.
    			game.remove(Bukkit.getPlayer(s).getName());
		    	pmap.remove(Bukkit.getPlayer(s).getName());
		    	death.remove(Bukkit.getPlayer(s).getName());
		    	Bukkit.getPlayer(s).sendMessage(oitb +  getMessage("Player-Leave"));
		    	Bukkit.getPlayer(s).setHealth(20);
				Bukkit.getPlayer(s).setFoodLevel(20);
		    	Bukkit.getPlayer(s).teleport(location.get(Bukkit.getPlayer(s).getName()));
		    	restoreinv(Bukkit.getPlayer(s));
		    	try
				{
		    		Bukkit.getPlayer(s).setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
				}
				catch (Exception e)
				{
					Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Required-Gamemode-Incorrect"));
				}
				// Only lifes arenas give win rewards here; kills arenas give none in this method.
				if(getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")){
					addWins(Bukkit.getPlayer(s), 1);
					int wintokens = getConfig().getInt("Win-Tokens");
					int exp = getConfig().getInt("Win-Exp");
					if(Bukkit.getPlayer(s).hasPermission("oitb.vip")){
						// oitb.vip doubles both amounts: Win-Tokens 25 and Win-Exp 10 become 50
						// and 20. Exp is added only when Leveling-Up-Enabled is true.
						wintokens = wintokens * 2;
						exp = exp * 2;
						addTokens(Bukkit.getPlayer(s), wintokens);
						if(getConfig().getBoolean("Leveling-Up-Enabled")){
							addExp(Bukkit.getPlayer(s), exp);
						}
					} else { addTokens(Bukkit.getPlayer(s), wintokens); if(getConfig().getBoolean("Leveling-Up-Enabled")){ addExp(Bukkit.getPlayer(s), exp); }}
					if(Bukkit.getPlayer(s).hasPermission("oitb.vip")){
						// The message variant depends on the same Leveling-Up-Enabled key, here
						// read as text.
						if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
							Bukkit.getPlayer(s).sendMessage(oitb +  getMessage("Player-Win-Vip-WithExp").replaceAll("%tokens%", wintokens + "").replaceAll("%exp%", exp + ""));
						} else {	Bukkit.getPlayer(s).sendMessage(oitb +  getMessage("Player-Win-Vip-WithoutExp").replaceAll("%tokens%", wintokens + "")); }
					} else { if(getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){Bukkit.getPlayer(s).sendMessage(oitb +  getMessage("Player-Win-Normal-WithExp").replaceAll("%tokens%", wintokens + "").replaceAll("%exp%", exp + ""));} else {Bukkit.getPlayer(s).sendMessage(oitb +  getMessage("Player-Win-Normal-WithoutExp").replaceAll("%tokens%", wintokens + ""));}}
					// Runs after the exp was added, so the new total counts toward the next rank.
					Rankup(Bukkit.getPlayer(s));
				}
				ScoreboardManager manager = Bukkit.getScoreboardManager();
		    	Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
		    	killstreak.remove(Bukkit.getPlayer(s).getName());
		    	deathscounter.remove(Bukkit.getPlayer(s).getName());
		    	killscounter.remove(Bukkit.getPlayer(s).getName());
    		}
    		savePlayersConfig();
    		// Cleared after the loop so that the iteration above is not disturbed.
    		arena.getPlayers().clear();
    }
    /**
     * Builds a new sidebar on each call instead of editing the current one. Each line is a score
     * keyed by an OfflinePlayer named after its colored label. Tokens and wins come from the
     * stored stats, while kills, deaths and killstreak come from the per-game maps. Missing map
     * entries are seeded with 0, which is how a game's counters first appear.
     */
    public void updateScoreboard(Player p){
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
    	Tokens.setScore(getTokens(p));
    	if(!killscounter.containsKey(p.getName())){
    		killscounter.put(p.getName(), 0);
    	}
    	Kills.setScore(killscounter.get(p.getName()));
    	if(!deathscounter.containsKey(p.getName())){
			deathscounter.put(p.getName(), 0);
		}
    	Death.setScore(deathscounter.get(p.getName()));
    	Wins.setScore(getWins(p));
    	if(!killstreak.containsKey(p.getName())){
			killstreak.put(p.getName(), 0);
		}
    	Killstreak.setScore(killstreak.get(p.getName()));
    	// The next-level line shows the exp still needed, from getNextExp, and appears only with
    	// leveling on.
    	if(getConfig().getBoolean("Leveling-Up-Enabled")){
			Score Exp = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Next level:"));
	    	Exp.setScore(getNextExp(p));
		}
    	p.setScoreboard(board);
    }
	/**
	 * Runs once a second from game start. It announces at the configured endTimer value and at
	 * 240, 180, 120, 60, 15, 10, 5, 4, 3, 2 and 1 seconds, and calls endArena when the count
	 * reaches 0. With endTimer 300, the first run announces 300 and leaves 299. The run at 1
	 * leaves 0, and the next run, about 300 seconds after the first, ends the arena.
	 */
	public void startEndTimer(String arenaName){
    	if(getArena(arenaName) != null){
    		final Arena arena = getArena(arenaName);
    		new BukkitRunnable() { 
    			int endTimer = getArenasConfig().getInt("Arenas." + arena.getName() + ".endTimer");
	    		 @Override
	    		 public void run() {
	    		     	 if((endTimer == getArenasConfig().getInt("Arenas." + arena.getName() + ".endTimer")) ||(endTimer == 240) || (endTimer == 180) || (endTimer == 120) || (endTimer == 60) || (endTimer == 15) || (endTimer == 10) || (endTimer == 5) || (endTimer == 4) || (endTimer == 3) || (endTimer == 2) || (endTimer == 1)){
			    			 for(String s : arena.getPlayers()){
			    				 Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Game-Ending-Soon").replaceAll("%seconds%", endTimer + ""));
								 Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(), Sound.LEVEL_UP,5, 5);
			    			 }
			    		 }
			    		 // The zero check comes before the decrement, so the arena ends on the run
			    		 // after the one that announces 1.
			    		 if(endTimer == 0){
			    			 endArena(arena.getName());
			    			 updateSigns();
			    			 this.cancel();
			    		 }
	    		     	 // If the game ended another way, through win, leave or stop, the next run
	    		     	 // finds it not in game and cancels.
	    		     	 if(arena.isInGame()){
			    			 endTimer--;
			    		 } else {
			    			 endTimer = getArenasConfig().getInt("Arenas." + arena.getName() + ".endTimer");
			    			 this.cancel();
			    		 }
	    		}
	    	}.runTaskTimer(this, 0L, 20L);
    	}
    }
    /**
     * Moves the arena from countdown to game: flags and signs first. Then for each player the
     * lobby entry is dropped, a random spawn is chosen, the game scoreboard is drawn and the kit
     * is handed out by upgrade level. The end timer starts after the loop.
     */
    public void startArena(String arenaName){
    	final Arena arena = getArena(arenaName);
    	if(arena != null){
		    	// Clearing isStarting makes a running countdown task cancel on its next run, which
		    	// matters when start forced this.
		    	arena.setStarting(false);
	    		arena.setInGame(true);
			    updateSigns();
			    for(String s : arena.getPlayers()){
			    	this.lobby.remove(Bukkit.getPlayer(s).getName());
			    	Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Game-Starts"));
		    		Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(), Sound.ENDERDRAGON_DEATH,100, 100);
			    	Random rand = new Random();
			    	// nextInt(n + 1) draws 0 through n, where n is the number of spawn keys.
			    	// addspawn numbers keys from 1, so a draw of 0 finds no section and is drawn
			    	// again. With 3 spawns, each of 1, 2 and 3 ends up equally likely.
			    	int spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().toLowerCase() + ".spawnpoints").getKeys(false).size() + 1);
			    	while(getArenasConfig().getConfigurationSection("Arenas." + arena.getName() + ".spawnpoints." + spawn) == null){
			    		spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().toLowerCase() + ".spawnpoints").getKeys(false).size() + 1);
			    	}
			    	// Spawns hold block coordinates, and the Location built here has yaw and pitch
			    	// 0.
			    	int x = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + spawn + ".x");
			    	int y = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + spawn + ".y");
			    	int z = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + spawn + ".z");
			    	Bukkit.getPlayer(s).teleport(new Location(Bukkit.getServer().getWorld(getArenasConfig().getString("Arenas." + arena.getName() +".spawnpoints." + spawn + ".world")), x ,y, z));
			    	// Drawn before the kit is given; updateScoreboard also seeds this player's
			    	// kill, death and killstreak counters at 0.
			    	updateScoreboard(Bukkit.getPlayer(s));
			    	Bukkit.getPlayer(s).getInventory().clear();
			    	Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.BOW), ChatColor.AQUA + "Beast Bow"));
			    	// The YAML levels are read first and replaced by the table values in MySQL
			    	// mode; if the query fails, the YAML values stay.
			    	int sword = getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword");
			    	int arrows = getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".arrows");
			    	int chestplate = getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".chestplate");
			    	// In MySQL mode the shop writes the levels to the table, so they are read there.
			    	if(useMySQL()){
			    		try
			    		{
			    			Connection c = getMySQLConnection();
			    			PreparedStatement sql = c.prepareStatement("SELECT sword, arrows, chestplate FROM " + getConfig().getString("table-prefix") + " WHERE player_name = ?");
			    			sql.setString(1, s);
			    			ResultSet rs = sql.executeQuery();
			    			rs.next();
			    			sword = rs.getInt("sword");
			    			arrows = rs.getInt("arrows");
			    			chestplate = rs.getInt("chestplate");
			    			c.close();
			    		}
			    		catch (SQLException e)
			    		{
			    			e.printStackTrace();
			    		}
			    	}
			    	// Sword levels 0, 1 and 2 give wood, gold and stone swords.
			    	if(sword == 0)
				    {
				    	Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.WOOD_SWORD), ChatColor.AQUA + "Sword"));
				    }
				    if(sword == 1){
				    	Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.GOLD_SWORD), ChatColor.AQUA + "Sword+"));
				    }
				    if(sword == 2){
				    	Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.STONE_SWORD), ChatColor.AQUA + "Sword++"));
				    }
				    // One arrow always, plus one more with the double-arrow upgrade, for two in
				    // all.
				    if(arrows == 1){
				    	Bukkit.getPlayer(s).getInventory().addItem(new ItemStack(Material.ARROW, 1));
				    }
				    Bukkit.getPlayer(s).getInventory().addItem(new ItemStack(Material.ARROW, 1));
				    if(chestplate == 0){
				    	Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
				    }
				    if(chestplate == 1){
				    	Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.GOLD_CHESTPLATE));
				    }
				    // Slot 8 is the last hotbar slot.
				    Bukkit.getPlayer(s).getInventory().setItem(8, setName(new ItemStack(Material.EMERALD), ChatColor.AQUA + "Shop"));
			    }
			    // Started before the player-count check below. If endArena runs there, the timer
			    // cancels on its first run because the arena is no longer in game.
			    startEndTimer(arena.getName());
			    if(arena.getPlayers().size() < 2){
		    		endArena(arena.getName());
		    		for(String s : arena.getPlayers()){
		    			Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Game has been cancelled! Not enough players"));
		    		}
		    	}
			    updateSigns();
	    }
    }
    /**
     * Ends a game without a result, so no wins or rewards are given. The name is lowercased before
     * lookup. Each player is told, removed from game and pmap, stripped of the game kit, healed,
     * sent back, and given the saved inventory and game mode; their per-game counters are dropped.
     * lobby is left alone because startArena already removed these names.
     */
    public void endArena(String arenaName){
    	Arena arena = getArena(arenaName.toLowerCase());
	    	if(arena != null){
				arena.setInGame(false);
			    for(String s : arena.getPlayers()){
			    	Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Game-Ends"));
			    	Bukkit.getPlayer(s).sendMessage(oitb + "Thanks for playing, plugin made by " + ChatColor.AQUA + "ArenaDev");
			    	game.remove(Bukkit.getPlayer(s).getName());
				    pmap.remove(Bukkit.getPlayer(s).getName());
				    death.remove(Bukkit.getPlayer(s).getName());
				    Bukkit.getPlayer(s).getInventory().clear();
				    Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
				    Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
				    Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
				    Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
				    Bukkit.getPlayer(s).sendMessage(oitb +  getMessage("Player-Leave"));
				    Bukkit.getPlayer(s).setHealth(20);
					Bukkit.getPlayer(s).setFoodLevel(20);
				    Bukkit.getPlayer(s).teleport(location.get(Bukkit.getPlayer(s).getName()));
				    restoreinv(Bukkit.getPlayer(s));
				    ScoreboardManager manager = Bukkit.getScoreboardManager();
			    	Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
			    	killstreak.remove(Bukkit.getPlayer(s).getName());
			    	killscounter.remove(Bukkit.getPlayer(s).getName());
			    	deathscounter.remove(Bukkit.getPlayer(s).getName());
			    	killscounter.remove(Bukkit.getPlayer(s).getName());
			    	// players.yml is written once for each player inside the loop.
			    	savePlayersConfig();
			    	try
					{
				    	Bukkit.getPlayer(s).setGameMode(GameMode.valueOf(getConfig().getString("Required-Join-Gamemode").toUpperCase()));
					}
					catch (Exception e)
					{
						Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Required-Gamemode-Incorrect"));
					}
				}
			    // Clearing the list after the loop makes the arena joinable again with zero
			    // players.
			    arena.getPlayers().clear();
			    updateSigns();
	    	}
    }
    /**
     * Makes sure a stats record exists, with zero counts and the default rank from ranks.yml. In
     * MySQL mode a row is inserted only when the select finds none. In YAML mode each missing key
     * is filled separately, so a partly filled record is completed and values already there are
     * kept.
     */
    public void checkIsSet(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
				String prefix = getConfig().getString("table-prefix");
				PreparedStatement sql = c.prepareStatement("SELECT * FROM " + prefix +" WHERE player_name = ?");
				sql.setString(1, p.getName());
				ResultSet rs = sql.executeQuery();
				if(rs.next() == false){
					// The values are the name, ten zeros for the count, upgrade and exp columns,
					// and the default rank.
					PreparedStatement insert = c.prepareStatement("INSERT INTO " + prefix + " (player_name, Tokens, Kills, Death, Wins, sword, chestplate, bomber, healonkill, arrows, Exp, Rank) VALUES " + "(?, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ?)");
					insert.setString(1, p.getName());
					insert.setString(2, getRanksConfig().getString("Default"));
					insert.executeUpdate();
					insert.close();
				}
				c.close();
				sql.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		} else {
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".Tokens")) {
    			getPlayersConfig().set("Players." + p.getName() + ".Tokens", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".Kills")) {
    			getPlayersConfig().set("Players." + p.getName() + ".Kills", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".Death")) {
    			getPlayersConfig().set("Players." + p.getName() + ".Death", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".Wins")) {
    			getPlayersConfig().set("Players." + p.getName() + ".Wins", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".sword")) {
    			getPlayersConfig().set("Players." + p.getName() + ".sword", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".chestplate")) {
    			getPlayersConfig().set("Players." + p.getName() + ".chestplate", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".arrows")) {
    			getPlayersConfig().set("Players." + p.getName() + ".arrows", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".healonkill")) {
    			getPlayersConfig().set("Players." + p.getName() + ".healonkill", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".bomber")) {
    			getPlayersConfig().set("Players." + p.getName() + ".bomber", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".Exp")) {
    			getPlayersConfig().set("Players." + p.getName() + ".Exp", 0);
    		}
    		if (!getPlayersConfig().contains("Players." + p.getName() + ".Rank")) {
    			getPlayersConfig().set("Players." + p.getName() + ".Rank", getRanksConfig().getString("Default"));
    		}
    		savePlayersConfig();
		}
    }
    /**
     * Buys a one-step upgrade. configname is the column or key that holds the level, name is the
     * text shown to the player, and configpricegetter is the config key of the price. The balance
     * check comes first, then the level must be 0. The level is then set to 1, the price removed,
     * the menu closed and the scoreboard refreshed if the buyer is in an arena.
     */
    public void checkBuy(Player p, String configname, String name, String configpricegetter){
    	if(getTokens(p) >= getConfig().getInt(configpricegetter)){
    		if(useMySQL()){
    			int current = 0;
    			try
    			{
    				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				// configname goes into the SQL text as a column name, so it must be one of the
    				// table's columns.
    				PreparedStatement sql = c.prepareStatement("SELECT " + configname +" FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				// If the lookup throws, current keeps its 0 and the update below is still
    				// tried.
    				current = rs.getInt(configname);
    				c.close();
    				sql.close();
    				rs.close();
    			}
    			catch (SQLException e)
    			{
    				e.printStackTrace();
    			}
    			if(current == 0){
    				try
    				{
    					Connection c = getMySQLConnection();
    					String prefix = getConfig().getString("table-prefix");
    					PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET " + configname + "=? WHERE player_name = ?");
    					updater.setInt(1, 1);
    					updater.setString(2, p.getName());
    					updater.executeUpdate();
    					c.close();
    					updater.close();
    				}
    				catch (SQLException e)
    				{
    					// A failed update returns before any tokens are taken.
    					e.printStackTrace();
    					return;
    				}
    				// The price is deducted after the flag is set, and not when setting it failed.
    				// With a price of 100 and 150 tokens, the notice below reports 50 left.
    				removeTokens(p, getConfig().getInt(configpricegetter));
    				savePlayersConfig();
    				p.closeInventory();
    				p.sendMessage(oitb + getMessage("Purchase-Upgrade").replaceAll("%upgrade%", name));
    				p.sendMessage(oitb + getMessage("Purchase-Upgrade-Cost-Notify").replaceAll("%price%", getConfig().getInt(configpricegetter) + "").replaceAll("%playertokens%", getTokens(p) + "").replaceAll("%upgrade%", name));
    				Arena arena = getArena(pmap.get(p.getName()));
    				if(arena != null){
    					if(arena.isInGame()){
    						updateScoreboard(p);
    					} else { updateScoreboardLobby(p); }
    				}
    			} else { p.sendMessage(oitb + getMessage("Already-Purchased-Upgrade")); }
    		} else {
    			// YAML path: with a price of 80 and 200 tokens, the flag becomes 1 and the notice
    			// reports 120 left.
    			if(getPlayersConfig().getInt("Players." + p.getName() + "." + configname) == 0){
					getPlayersConfig().set("Players." + p.getName() + "." + configname, 1);
					removeTokens(p, getConfig().getInt(configpricegetter));
					savePlayersConfig();
					p.closeInventory();
					p.sendMessage(oitb + getMessage("Purchase-Upgrade").replaceAll("%upgrade%", name));
					p.sendMessage(oitb + getMessage("Purchase-Upgrade-Cost-Notify").replaceAll("%price%", getConfig().getInt(configpricegetter) + "").replaceAll("%playertokens%", getTokens(p) + "").replaceAll("%upgrade%", name));
					Arena arena = getArena(pmap.get(p.getName()));
					if(arena != null){
						if(arena.isInGame()){
							updateScoreboard(p);
						} else { updateScoreboardLobby(p); }
					}
				} else { p.sendMessage(oitb + getMessage("Already-Purchased-Upgrade")); }
			}
    	} else { p.sendMessage(oitb + getMessage("Not-Enough-Tokens")); }
    }
    /**
     * For each sign entry, loads the block at the stored position. If that block is still a sign,
     * the arena state is written on the third line and the player count against maxPlayers on the
     * fourth. Disabled overrides both In-Game and Join-able. Entries whose block is no longer a
     * sign, or whose arena has no Arena object, are skipped. update() sends the changed lines to
     * the world.
     */
    public void updateSigns(){
    	 if(getSignsConfig().getConfigurationSection("Signs")!=null){
			 	for(String signs : getSignsConfig().getConfigurationSection("Signs").getKeys(false)){
			 		 if(getSignsConfig().contains("Signs." + signs)){
			 			Block b = Bukkit.getWorld(getSignsConfig().getString("Signs." + signs +".world")).getBlockAt(getSignsConfig().getInt("Signs." + signs +".x"), getSignsConfig().getInt("Signs." + signs +".y"), getSignsConfig().getInt("Signs." + signs +".z"));
			 			if ((b.getState() instanceof Sign)){
			 				Sign s = (Sign)b.getState();
			 				Arena arena = getArena(signs);
			 				if(arena != null){
	    						if(arena.isInGame()){
	    							s.setLine(2, ChatColor.RED + "In-Game");
	    						}
			 					else { s.setLine(2, ChatColor.GREEN + "Join-able"); }
			 					if(getArenasConfig().getBoolean("Arenas." + arena.getName().toLowerCase() + ".Enabled") == false){
			 						s.setLine(2, ChatColor.RED + "Disabled");
			 					}
	    						s.setLine(3, arena.getPlayers().size() +"/" + getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers"));
	    						s.update();
	    					}
			 		 	} else { getSignsConfig().set("Signs." + signs, null); saveSignsConfig(); }
			 		 }
			 	 }
		}
    }
    /**
     * Reads the stored rank text; a MySQL error gives "NORANK".
     */
    public String getRank(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
	    			PreparedStatement sql = c.prepareStatement("SELECT Rank FROM " + prefix +" WHERE player_name = ?");
	    			sql.setString(1, p.getName());
	    			ResultSet rs = sql.executeQuery();
	    			rs.next();
	    			String value = rs.getString("Rank");
	    			c.close();
	    			sql.close();
	    			rs.close();
	    			return value;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return "NORANK";
			}
        } else { return getPlayersConfig().getString("Players." + p.getName() + ".Rank"); }
    }
    /**
     * Reads stored exp; a MySQL error gives 0.
     */
    public int getExp(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
	    			PreparedStatement sql = c.prepareStatement("SELECT Exp FROM " + prefix +" WHERE player_name = ?");
	    			sql.setString(1, p.getName());
	    			ResultSet rs = sql.executeQuery();
	    			rs.next();
	    			int value = rs.getInt("Exp");
	    			c.close();
	    			sql.close();
	    			rs.close();
	    			return value;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return 0;
			}
        } else { return getPlayersConfig().getInt("Players." + p.getName() + ".Exp");	}
    }
    /**
     * Overwrites the rank. In YAML mode the file is saved at once; in MySQL mode a failed update
     * is only printed.
     */
    public void setRank(Player p, String rank){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Rank=? WHERE player_name = ?");
    				updater.setString(1, rank);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				updater.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Rank", rank);
    		savePlayersConfig();
    	}
    }
    /**
     * Exp threshold of a rank from ranks.yml; an unknown rank reads as 0.
     */
    public int getRankExp(String rank){
    	return getRanksConfig().getInt("Ranks." + rank + ".Exp");
    }
    /**
     * Token gift for reaching a rank; an unknown rank reads as 0.
     */
    public int getRankTokens(String rank){
    	return getRanksConfig().getInt("Ranks." + rank + ".Tokens-Gift");
    }
    /**
     * Overwrites exp, with the same backend split and error handling as setRank.
     */
    public void setExp(Player p, int exp){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Exp=? WHERE player_name = ?");
    				updater.setInt(1, exp);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				updater.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Exp", exp);
    		savePlayersConfig();
    	}
    }
    /**
     * Read-modify-write: the current exp is read and the sum written back. In YAML mode getExp
     * supplies the current value, so 40 plus 15 stores 55.
     */
    public void addExp(Player p, int exp){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement sql = c.prepareStatement("SELECT Exp FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				int value = rs.getInt("Exp");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Exp=? WHERE player_name = ?");
    				updater.setInt(1, value + exp);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				updater.close();
    				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Exp", getExp(p)+ exp);
    		savePlayersConfig();
    	}
    }
    /**
     * In MySQL mode each call opens a new connection, runs one query and closes it. A failure is
     * printed and 0 returned, so a failed read looks the same as a zero balance. YAML mode reads
     * players.yml, where a missing key also reads as 0.
     */
    public int getTokens(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
	    			PreparedStatement sql = c.prepareStatement("SELECT Tokens FROM " + prefix +" WHERE player_name = ?");
	    			sql.setString(1, p.getName());
	    			ResultSet rs = sql.executeQuery();
	    			rs.next();
	    			int value = rs.getInt("Tokens");
	    			c.close();
	    			sql.close();
	    			rs.close();
	    			return value;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return 0;
			}
        } else { return getPlayersConfig().getInt("Players." + p.getName() + ".Tokens");	}
    }
    /**
     * Overwrites the balance. The value is not checked, so a negative amount is stored as given.
     */
    public void setTokens(Player p, int tokens){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Tokens=? WHERE player_name = ?");
    				updater.setInt(1, tokens);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				updater.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Tokens", tokens);
    		savePlayersConfig();
    	}
    }
    /**
     * Read-modify-write on the balance: in YAML mode getTokens gives the current value, so 40 plus
     * 15 stores 55.
     */
    public void addTokens(Player p, int tokens){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement sql = c.prepareStatement("SELECT Tokens FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				int value = rs.getInt("Tokens");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Tokens=? WHERE player_name = ?");
    				updater.setInt(1, value + tokens);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				updater.close();
    				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Tokens", getTokens(p)+ tokens);
    		savePlayersConfig();
    	}
    }
    /**
     * Same read-modify-write with subtraction; the result may go below zero.
     */
    public void removeTokens(Player p, int tokens){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement sql = c.prepareStatement("SELECT Tokens FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				int value = rs.getInt("Tokens");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Tokens=? WHERE player_name = ?");
    				updater.setInt(1, value - tokens);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				updater.close();
    				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Tokens", getTokens(p) - tokens);
    		savePlayersConfig();
    	}
    }
    /**
     * Takes ranks in the key order of ranks.yml and matches the current rank ignoring case.
     * Returns the next key, or "" when the player holds the last rank or a rank not in the list.
     * With Newbie, Starter, Pro, Skilled, Elite, a Starter gets Pro and an Elite gets "".
     */
    public String getNextRank(Player p){
    	    String nextRank = "";
    	    List<String> ranks = new ArrayList<String>();
    	    for(String s : getRanksConfig().getConfigurationSection("Ranks").getKeys(false)){
    	    	ranks.add(s);
    	    }
    	    int target = 0;
    	    for (int i = 0; i < ranks.size(); i++) {
    	           // getRank is called on every pass, which in MySQL mode means one query per rank
    	           // compared.
    	           if (ranks.get(i).equalsIgnoreCase(getRank(p))) {
    	               target = i + 1;
    	               if(target<ranks.size()){
    	                   nextRank = ranks.get(target);
    	               } else { nextRank = "";}
    	               break;
    	           }
    	     }
    	     return nextRank;
    }
    /**
     * Exp still needed: the next rank's threshold minus the current exp, never below 0. Pro at 150
     * with 120 exp gives 30. With no next rank the path has no rank name and reads as 0, so the
     * result is 0.
     */
    public int getNextExp(Player p){
    	int exp = getRanksConfig().getInt("Ranks." + getNextRank(p) + ".Exp") - getExp(p);
    	if(exp<0){
    		exp = 0;
    	}
    	return exp;
    }
    /**
     * Lifetime kills from the stored stats, as opposed to killscounter, which covers one game.
     */
    public int getKills(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
	    			PreparedStatement sql = c.prepareStatement("SELECT Kills FROM " + prefix +" WHERE player_name = ?");
	    			sql.setString(1, p.getName());
	    			ResultSet rs = sql.executeQuery();
	    			rs.next();
	    			int value = rs.getInt("Kills");
	    			c.close();
	    			sql.close();
	    			rs.close();
	    			return value;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return 0;
			}
        } else { return getPlayersConfig().getInt("Players." + p.getName() + ".Kills");	}
    }
    /**
     * Read-modify-write like addTokens; the kill count is raised by the given amount.
     */
    public void addKills(Player p, int kills){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement sql = c.prepareStatement("SELECT Kills FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				int value = rs.getInt("Kills");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Kills=? WHERE player_name = ?");
    				updater.setInt(1, value + kills);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				sql.close();
    				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Kills", getKills(p)+ kills);
    		savePlayersConfig();
    	}
    }
    /**
     * Lifetime deaths; MySQL errors give 0 as in the other getters.
     */
    public int getDeath(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
	    			PreparedStatement sql = c.prepareStatement("SELECT Death FROM " + prefix +" WHERE player_name = ?");
	    			sql.setString(1, p.getName());
	    			ResultSet rs = sql.executeQuery();
	    			rs.next();
	    			int value = rs.getInt("Death");
	    			c.close();
	    			sql.close();
	    			rs.close();
	    			return value;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return 0;
			}
        } else { return getPlayersConfig().getInt("Players." + p.getName() + ".Death"); }
    }
    /**
     * Read-modify-write raising the stored death count.
     */
    public void addDeath(Player p, int deaths){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement sql = c.prepareStatement("SELECT Death FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				int value = rs.getInt("Death");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Death=? WHERE player_name = ?");
    				updater.setInt(1, value + deaths);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				sql.close();
    				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Death", getDeath(p)+ deaths);
    		savePlayersConfig();
    	}
    }
    /**
     * Lifetime wins, shown on both scoreboards and in stats.
     */
    public int getWins(Player p){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
	    			PreparedStatement sql = c.prepareStatement("SELECT Wins FROM " + prefix +" WHERE player_name = ?");
	    			sql.setString(1, p.getName());
	    			ResultSet rs = sql.executeQuery();
	    			rs.next();
	    			int value = rs.getInt("Wins");
	    			c.close();
	    			sql.close();
	    			rs.close();
	    			return value;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return 0;
			}
        } else { return getPlayersConfig().getInt("Players." + p.getName() + ".Wins");	}
    }
    /**
     * Read-modify-write raising the stored win count; win calls it with 1 in lifes arenas.
     */
    public void addWins(Player p, int wins){
    	if(useMySQL()){
			try
			{
				Connection c = getMySQLConnection();
    				String prefix = getConfig().getString("table-prefix");
    				PreparedStatement sql = c.prepareStatement("SELECT Wins FROM " + prefix +" WHERE player_name = ?");
    				sql.setString(1, p.getName());
    				ResultSet rs = sql.executeQuery();
    				rs.next();
    				int value = rs.getInt("Wins");
    				PreparedStatement updater = c.prepareStatement("UPDATE " + prefix + " SET Wins=? WHERE player_name = ?");
    				updater.setInt(1, value + wins);
    				updater.setString(2, p.getName());
    				updater.executeUpdate();
    				c.close();
    				sql.close();
    				rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
    	} else {
    		getPlayersConfig().set("Players." + p.getName() + ".Wins", getWins(p)+ wins);
    		savePlayersConfig();
    	}
    }
    /**
     * Promotes at most one rank per call, when leveling is on, getNextExp is 0 and a next rank
     * exists. With thresholds 50 and 150 and 400 exp, a Newbie becomes Starter on this call and
     * needs another call to reach Pro. The announcement goes to players in arenas, or to the whole
     * server when BroadcastLevelup-ForServer is true, and the new rank's Tokens-Gift is added.
     */
    public void Rankup(Player p){
    	if(getConfig().getBoolean("Leveling-Up-Enabled")){
    		if((getNextExp(p) == 0) && (!getNextRank(p).equalsIgnoreCase(""))){
    			setRank(p, getNextRank(p));
    			if(getConfig().getBoolean("BroadcastLevelup-ForServer") == false){
    				for(Arena arena : Arena.arenaObjects){
						for(String s : arena.getPlayers()){
							Bukkit.getPlayer(s).sendMessage(oitb + getMessage("Level-Up-For-Public").replaceAll("%player%", p.getName()).replaceAll("%rank%", getRank(p)));
						}
    				}
    			} else {
    				Bukkit.broadcastMessage(oitb + getMessage("Level-Up-For-Public").replaceAll("%player%", p.getName()).replaceAll("%rank%", getRank(p)));
    			}
    			// getRank now returns the new rank, because setRank ran first.
    			addTokens(p, getRanksConfig().getInt("Ranks." + getRank(p) +".Tokens-Gift"));
    			p.sendMessage(oitb + getMessage("Level-Up-For-Player").replaceAll("%rank%", getRank(p)).replaceAll("%earnedtokens%", getRanksConfig().getInt("Ranks." + getRank(p) +".Tokens-Gift") + ""));
    		}
    	}
    }
    /**
     * Draws the lobby sidebar with tokens, wins and the arena's player count, only when
     * Scoreboard-InLobby is true; otherwise the player keeps the board they have. The arena comes
     * from pmap, so the player must already be registered in one.
     */
    public void updateScoreboardLobby(Player p){
    	if(getConfig().getBoolean("Scoreboard-InLobby")){
	    	Arena arena = getArena(pmap.get(p.getName()));
	    	ScoreboardManager manager = Bukkit.getScoreboardManager();
	    	Scoreboard s = manager.getNewScoreboard();
	    	Objective objective = s.registerNewObjective("OITB", "dummy");
	    	objective.setDisplaySlot(DisplaySlot.SIDEBAR);
	    	objective.setDisplayName(ChatColor.DARK_AQUA + "OITB");
	    	Score Tokens = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Tokens:"));
	    	Score Wins = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Wins:"));
	    	Score Players = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Players:"));
	    	Tokens.setScore(getTokens(p));
	    	Wins.setScore(getWins(p));
	    	Players.setScore(arena.getPlayers().size());
	    	p.setScoreboard(s);
    	}
    }
    /**
     * Empties armour and contents, then puts back the saved arrays if present and deletes them. A
     * second call for the same player finds nothing saved and leaves the inventory empty.
     */
    public void restoreinv(Player p) {
    	    p.getInventory().setArmorContents(null);
    	    p.getInventory().clear();
    	    if(items.containsKey(p.getName())){
    	    p.getInventory().setContents(items.get(p.getName()));
    	    items.remove(p.getName());
    	    }
    	    if(armour.containsKey(p.getName())){
    	    p.getInventory().setArmorContents(null);
    	    p.getInventory().setArmorContents(armour.get(p.getName()));
    	    armour.remove(p.getName());
    	    }
    	    p.updateInventory();
    }
    /**
     * Rereads arenas.yml from disk, which drops unsaved in-memory edits, then turns on
     * copyDefaults and saves.
     */
    public void setupArenas(){
		reloadArenasConfig();
		getArenasConfig().addDefault("Arenas", null);
		getArenasConfig().options().copyDefaults(true);
		saveArenasConfig();
	}
    /**
     * Sets Default to Newbie when it is unset, and writes the five sample ranks only when there is
     * no Ranks section, so edited ranks are kept. Thresholds rise as 0, 50, 150, 300 and 600 in
     * key order, the order getNextRank walks.
     */
    public void setupRanks(){
		reloadRanksConfig();
		getRanksConfig().addDefault("Ranks", null);
		if(getRanksConfig().getString("Default") == null){
			getRanksConfig().set("Default", "Newbie");
		}
		if(getRanksConfig().getConfigurationSection("Ranks") == null){
		getRanksConfig().set("Ranks.Newbie.Exp", 0);
		getRanksConfig().set("Ranks.Newbie.Tokens-Gift", 0);
		getRanksConfig().set("Ranks.Starter.Exp", 50);
		getRanksConfig().set("Ranks.Starter.Tokens-Gift", 50);
		getRanksConfig().set("Ranks.Pro.Exp", 150);
		getRanksConfig().set("Ranks.Pro.Tokens-Gift", 100);
		getRanksConfig().set("Ranks.Skilled.Exp", 300);
		getRanksConfig().set("Ranks.Skilled.Tokens-Gift", 300);
		getRanksConfig().set("Ranks.Elite.Exp", 600);
		getRanksConfig().set("Ranks.Elite.Tokens-Gift", 500);
		}
		saveRanksConfig();
	}
    /**
     * Rereads players.yml and saves it back with copyDefaults on, as setupArenas does.
     */
    public void setupPlayers(){
		reloadPlayersConfig();
		getPlayersConfig().addDefault("Players", null);
		getPlayersConfig().options().copyDefaults(true);
		savePlayersConfig();
	}
    /**
     * Rereads signs.yml and saves it; copyDefaults is not turned on for this file.
     */
    public void setupSigns(){
		reloadSignsConfig();
		getSignsConfig().addDefault("Signs", null);
		saveSignsConfig();
	}
    /**
     * loadMessages fills in any missing templates before the file is saved.
     */
    public void setupMessages(){
		reloadMessagesConfig();
		getMessagesConfig().addDefault("Messages", null);
		loadMessages();
		saveMessagesConfig();
	}
    /**
     * Writes each template only when its key is missing, so wording edited in messages.yml is kept
     * and new keys get a default. & marks color codes for getMessage to convert, and placeholders
     * such as %player% are filled in by callers with replaceAll.
     */
    public void loadMessages(){
    	FileConfiguration c = getMessagesConfig();
		if (c.contains("Messages.No-Permission") == false){
			c.set("Messages.No-Permission", "&6You dont have permission to do this!");
		}
		if (c.contains("Messages.No-Console") == false){
		c.set("Messages.No-Console", "&6This command may only be used by a player!");
		}
		if (c.contains("Messages.Server-Reload") == false){
		c.set("Messages.Server-Reload", "&6Server have been reloaded, due to that you have been sended back to the spawn!");
		}
		if (c.contains("Messages.Required-Gamemode-Incorrect") == false){
		c.set("Messages.Required-Gamemode-Incorrect", "&6Required gamemode is set incorrectly in config! please report this to an admin");
		}
		if (c.contains("Messages.Required-Gamemode") == false){
		c.set("Messages.Required-Gamemode", "&6You can only join using the %gamemode% gamemode!");
		}
		if (c.contains("Messages.Unknown-Command") == false){
		c.set("Messages.Unknown-Command", "&6Unknown command! use /oitb for a list of commands!");
		}
		if (c.contains("Messages.No-Arenas-Found") == false){
		c.set("Messages.No-Arenas-Found", "&6Couldn't find any arenas!");
		}
		if (c.contains("Messages.No-Specific-Arena-Found") == false){
		c.set("Messages.No-Specific-Arena-Found", "&6Couldn't find that arena!");
		}
		if (c.contains("Messages.Already-InGame") == false){
		c.set("Messages.Already-InGame", "&6You are already in a game!");
		}
		if (c.contains("Messages.Arena-Full") == false){
		c.set("Messages.Arena-Full", "&6This arena is full!");
		}
		if (c.contains("Messages.Arena-InGame") == false){
		c.set("Messages.Arena-InGame", "&6This arena is in game!");
		}
		if (c.contains("Messages.Not-Enough-Spawnpoints") == false){
		c.set("Messages.Not-Enough-Spawnpoints", "&6This arena doesn't have enough spawn points!");
		}
		if (c.contains("Messages.Lobby-Not-Set") == false){
		c.set("Messages.Lobby-Not-Set", "&6The lobby of this arena is not set!");
		}
		if (c.contains("Messages.MinPlayers-Set-Incorrect") == false){
		c.set("Messages.MinPlayers-Set-Incorrect", "&6This arena Min players have been set incorrectly!");
		}
		if (c.contains("Messages.Arena-Disabled") == false){
		c.set("Messages.Arena-Disabled", "&6This arena is disabled!");
		}
		if (c.contains("Messages.Player-Join") == false){
		c.set("Messages.Player-Join", "&b%player% &6has joined the arena! (&b%size%&6/&b%max%&6)");
		}
		if (c.contains("Messages.Players-Left-To-Start") == false){
		c.set("Messages.Players-Left-To-Start", "&b%playersleft% &6Players left until the game begins!");
		}
		if (c.contains("Messages.Broadcast-Arena-Starting") == false){
		c.set("Messages.Broadcast-Arena-Starting", "&6The arena &b%arena% &6is about to start in &b%seconds%");
		}
		if (c.contains("Messages.Game-Starting") == false){
		c.set("Messages.Game-Starting", "&6Game starting in &b%seconds%");
		}
		if (c.contains("Messages.Game-Ends") == false){
		c.set("Messages.Game-Ends", "&6Game has ended!");
		}
		if (c.contains("Messages.Not-In-Game") == false){
		c.set("Messages.Not-In-Game", "&6You are not in any game!");
		}
		if (c.contains("Messages.Player-Eliminated") == false){
		c.set("Messages.Player-Eliminated", "&b%player% &6has been eliminated!");
		}
		if (c.contains("Messages.Player-Eliminated-Counter") == false){
		c.set("Messages.Player-Eliminated-Counter", "&b%players% &6PLAYERS REMAIN!");
		}
		if (c.contains("Messages.Game-Cancelled") == false){
		c.set("Messages.Game-Cancelled", "&6Game has been cancelled! Not enough players");
		}
		if (c.contains("Messages.Player-Leave-For-Others") == false){
		c.set("Messages.Player-Leave-For-Others", "&b%player% &6has left the game! (&b%size%&6/&b%max%&6)");
		}
		if (c.contains("Messages.Player-Leave") == false){
		c.set("Messages.Player-Leave", "&6You have left the game!");
		}
		if (c.contains("Messages.Player-Not-Found") == false){
		c.set("Messages.Player-Not-Found", "&6Couldn't find that player!");
		}
		if (c.contains("Messages.Must-Specify-A-Player") == false){
		c.set("Messages.Must-Specify-A-Player", "&6Please specify a player!");
		}
		if (c.contains("Messages.Must-Specify-Tokens-Amount") == false){
		c.set("Messages.Must-Specify-Tokens-Amount", "&6Please specify tokens amount!");
		}
		if (c.contains("Messages.Win-Message-Type-Kills") == false){
		c.set("Messages.Win-Message-Type-Kills", "&6The winner of the arena &b%arena%&6 is &b%player%&6 with a score of &b%score%");
		}
		if (c.contains("Messages.Win-Message-Type-Lifes") == false){
		c.set("Messages.Win-Message-Type-Lifes", "&6The winner of the arena &b%arena%&6 is &b%player%&6!");
		}
		if (c.contains("Messages.Player-Win-Normal-WithExp") == false){
		c.set("Messages.Player-Win-Normal-WithExp", "&6You have earned &b%tokens%&6 Tokens for winning and &b%exp%&6 Exp!");
		}
		if (c.contains("Messages.Player-Win-Normal-WithoutExp") == false){
		c.set("Messages.Player-Win-Normal-WithoutExp", "&6You have earned &b%tokens%&6 Tokens for winning");
		}
		if (c.contains("Messages.Player-Win-Vip-WithExp") == false){
		c.set("Messages.Player-Win-Vip-WithExp", "&6You have earned &b%tokens%&6 Tokens for winning and &b%exp%&6 Exp (x2)!");
		}
		if (c.contains("Messages.Player-Win-Vip-WithoutExp") == false){
		c.set("Messages.Player-Win-Vip-WithoutExp", "&6You have earned &b%tokens%&6 Tokens for winning (x2)!");
		}
		if (c.contains("Messages.Player-Kill-Normal-WithExp") == false){
		c.set("Messages.Player-Kill-Normal-WithExp", "&6You have earned &b%tokens%&6 Tokens for killing &b%player%&6 and &b%exp%&6 Exp!");
		}
		if (c.contains("Messages.Player-Kill-Normal-WithoutExp") == false){
		c.set("Messages.Player-Kill-Normal-WithoutExp", "&6You have earned &b%tokens%&6 Tokens for killing &b%player%&6");
		}
		if (c.contains("Messages.Player-Kill-Vip-WithExp") == false){
		c.set("Messages.Player-Kill-Vip-WithExp", "&6You have earned &b%tokens%&6 Tokens for killing &b%player%&6 and &b%exp%&6 Exp (x2)!");
		}
		if (c.contains("Messages.Player-Kill-Vip-WithoutExp") == false){
		c.set("Messages.Player-Kill-Vip-WithoutExp", "&6You have earned &b%tokens%&6 Tokens for killing &b%player%&6 (x2)!");
		}
		if (c.contains("Messages.Game-Ending-Soon") == false){
		c.set("Messages.Game-Ending-Soon", "&6Game ending in &b%seconds%&6 seconds!");
		}
		if (c.contains("Messages.Game-Starts") == false){
		c.set("Messages.Game-Starts", "&6Game started!");
		}
		if (c.contains("Messages.Not-Enough-Tokens") == false){
		c.set("Messages.Not-Enough-Tokens", "&6You dont have enough tokens!");
		}
		if (c.contains("Messages.Purchase-Upgrade") == false){
		c.set("Messages.Purchase-Upgrade", "&6You have purchased the %upgrade% Upgrade!");
		}
		if (c.contains("Messages.Purchase-Upgrade-Cost-Notify") == false){
		c.set("Messages.Purchase-Upgrade-Cost-Notify", "&6You have lost &b%price%&6 for purchasing the %upgrade% Upgrade! you now have &b%playertokens%&6!");
		}
		if (c.contains("Messages.Already-Purchased-Upgrade") == false){
		c.set("Messages.Already-Purchased-Upgrade", "&6You already have purchased this upgrade!");
		}
		if (c.contains("Messages.Cant-Use-None-OITB-Commands") == false){
		c.set("Messages.Cant-Use-None-OITB-Commands", "&6You cant use none OneInTheBattle commands In-Game!");
		}
		if (c.contains("Messages.Cant-Drop-Items") == false){
		c.set("Messages.Cant-Drop-Items", "&6You cant drop items in game!");
		}
		if (c.contains("Messages.Heal-Perk-Heal") == false){
		c.set("Messages.Heal-Perk-Heal", "&aYour health perk healed you!");
		}
		if (c.contains("Messages.Earn-Killstreak") == false){
		c.set("Messages.Earn-Killstreak", "&b%player%&6 is on a killstreak of &b%killstreak%&6!");
		}
		if (c.contains("Messages.Player-Death-By-Player-For-Public") == false){
		c.set("Messages.Player-Death-By-Player-For-Public", "&b%killer%&6 have killed &b%player%");
		}
		if (c.contains("Messages.Player-Death-By-Unknown-For-Public") == false){
		c.set("Messages.Player-Death-By-Unknown-For-Public", "&b%player% &6 has been killed by &bUnknown Object!");
		}
		if (c.contains("Messages.Player-Death-By-Player") == false){
		c.set("Messages.Player-Death-By-Player", "&6you have been killed by &b%killer%");
		}
		if (c.contains("Messages.Player-Death-By-Unknown") == false){
		c.set("Messages.Player-Death-By-Unknown", "&6You have been killed by &bUnknow Object");
		}
		if (c.contains("Messages.Player-Suicide") == false){
		c.set("Messages.Player-Suicide", "&6You have killed your self!");
		}
		if (c.contains("Messages.Player-Death-In-Life-Mode") == false){
		c.set("Messages.Player-Death-In-Life-Mode", "&6You have &b%lifes% &6lifes left!");
		}
		if (c.contains("Messages.Player-Lose") == false){
		c.set("Messages.Player-Lose", "&6You lost :(!");
		}
		if (c.contains("Messages.Bomber-Tnt-Expload") == false){
		c.set("Messages.Bomber-Tnt-Expload", "&6Boom!");
		}
		if (c.contains("Messages.Level-Up-For-Public") == false){
		c.set("Messages.Level-Up-For-Public", "&b%player% &6just leveled up into &b%rank%");
		}
		if (c.contains("Messages.Level-Up-For-Player") == false){
		c.set("Messages.Level-Up-For-Player", "&6Congrats! you just leveled up into &b%rank%&6 and earned &b%earnedtokens%");
		}
		saveMessagesConfig();
    }
    /**
     * Returns Messages.<path> with & turned into §, the character the client reads as the start of
     * a formatting code. A key missing from both the file and any bundled defaults makes getString
     * return null, and the replaceAll call then throws NullPointerException.
     */
    public String getMessage(String path){
    	return (getMessagesConfig().getString("Messages." + path)).replaceAll("&", "§");
    }
    /**
     * Read on every call, so each stat method picks its backend at the moment it runs.
     */
    public boolean useMySQL()
	{
		return getConfig().getBoolean("use-mysql");
	}
    /**
     * The table is named by table-prefix. player_name and Rank are VARCHAR(20) and the counts and
     * upgrade levels are int. IF NOT EXISTS leaves an existing table and its rows as they are.
     */
    public void createTable() throws SQLException
	{
    		String prefix = getConfig().getString("table-prefix");
    		Connection c = getMySQLConnection();
			Statement statement = c.createStatement();
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS " +prefix+ " (player_name VARCHAR(20), Tokens int, Kills int, Death int, Wins int, sword int, chestplate int, arrows int, healonkill int, bomber int, Exp int, Rank VARCHAR(20))");
			statement.close();
			c.close();
	}
    public Connection getMySQLConnection()
	{
		try
		{
			String host = getConfig().getString("mysql-host");
			String port = getConfig().getString("mysql-port");
			String database = getConfig().getString("mysql-database");
			String username = getConfig().getString("mysql-username");
			String password = getConfig().getString("mysql-password");
			String url = "jdbc:mysql://" + host + ":" + port + "/" + database;
			return DriverManager.getConnection(url, username, password);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}
    /**
     * True when at least one row has the player's name; false when none does or the query fails.
     */
    public boolean playerDataContainsPlayer(Player p) 
	{
		try
		{
			Connection c = getMySQLConnection();
			String prefix = getConfig().getString("table-prefix");
			PreparedStatement sql = c.prepareStatement("SELECT * FROM " + prefix +" WHERE player_name = ?");
			sql.setString(1, p.getName());
			ResultSet rs = sql.executeQuery();
			if (rs.next() == false)
			{
				c.close();
				sql.close();
				return false;
			} 
			else
			{
				c.close();
				sql.close();
				return true;
			}
		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
