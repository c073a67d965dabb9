/*
 * Runs a free-for-all PvP arena minigame behind the /oitb command, keeping arenas, player stats
 * and join signs in arenas.yml, players.yml and signs.yml beside config.yml. A join saves the
 * player's inventory, armour and location, puts them in the arena lobby, and starts a one-second
 * countdown once the arena reaches its minimum player count. When the countdown reaches zero,
 * startArena teleports each player to a random spawn, hands out a kit shaped by their bought
 * upgrades and starts an end timer. A match closes through win, endArena or leave, which put back
 * the saved state. The in-memory maps and lists below are shared by every command branch and by
 * both timers, and updateSigns is rerun after each change to arena state.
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

/**
 * Plugin entry point; the server calls onEnable and onDisable, and sends every command whose label
 * is oitb or OneInTheBattle to onCommand.
 */
public class main extends JavaPlugin {
	/**
	 * Messages go to the server's shared logger, so each one carries its own plugin tag.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public static main plugin;
	/**
	 * Chat prefix used on almost every message; it ends in gold, so any text appended after it is
	 * gold unless it sets its own colour.
	 */
	String oitb = ChatColor.DARK_AQUA + "[OITB] " + ChatColor.GOLD;
	String noperm = oitb+ "You dont have permission to do this!";
	String nocmd = oitb+ "This command may only be used by a player!!";
	
	/**
	 * Inventory contents saved by player name at join, written back on leave, win, endArena and
	 * onDisable.
	 */
	public HashMap<String, ItemStack[]> items = new HashMap<String, ItemStack[]>();
	/**
	 * Armour slots saved at join, alongside items and under the same key.
	 */
	public HashMap<String, ItemStack[]> armour = new HashMap<String, ItemStack[]>();
	/**
	 * Where each player stood when they joined; the leave, win, end and disable paths teleport
	 * them back here.
	 */
	public HashMap<String, Location> location = new HashMap<String, Location>();
	/**
	 * Player name to lower-case arena name. getArena(pmap.get(name)) gives null for a player with
	 * no entry, which is how lobby, tokens and checkBuy tell whether someone is in an arena.
	 */
	public HashMap<String, String> pmap = new HashMap<String, String>();
	/**
	 * Cleared for a player whenever they leave an arena by any path.
	 */
	public HashMap<String, Integer> death = new HashMap<String, Integer>();
	
	/**
	 * Per-match counters keyed by player name. updateScoreboard creates an entry at 0 when one is
	 * missing, and leave, win and endArena remove it, so the counts never carry over into the next
	 * match.
	 */
	public HashMap<String, Integer> killstreak = new HashMap<String, Integer>();
	public HashMap<String, Integer> deathscounter = new HashMap<String, Integer>();
	public HashMap<String, Integer> killscounter = new HashMap<String, Integer>();
	
	/**
	 * Names of players in any arena, whether still in the lobby or already playing; join refuses
	 * anyone already listed here or in lobby.
	 */
	ArrayList<String> game = new ArrayList<String>();
	/**
	 * Players who joined but whose match has not started; startArena removes each name as the
	 * match begins.
	 */
	ArrayList<String> lobby = new ArrayList<String>();
	
	/**
	 * Lower-case subcommand names; onCommand rejects any first argument whose lower-case form is
	 * missing here before trying a branch.
	 */
	List<String> commands = Arrays.asList("join","leave","list","stats","shop","create","delete","reload",
			"addspawn","setlobby","tokens","start","stop","setgloballobby","lobby");
	
	/**
	 * Order matters: arenas.yml has to be loaded before loadArenas builds Arena objects, and those
	 * objects have to exist before updateSigns can fill in sign lines from them.
	 */
	public void onEnable() {
		logger.info("[OneInTheBattle] Has Been Enabled!");
		
		getServer().getPluginManager().registerEvents(new listener(this), this);
		
		// Together with saveConfig this writes any keys missing from config.yml using the defaults
		// bundled in the jar.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		// The file is read from disk before defaults are applied and it is saved again, so
		// existing arenas survive a restart.
		reloadArenasConfig();
		getArenasConfig().addDefault("Arenas", null);
		getArenasConfig().options().copyDefaults(true);
        getArenasConfig().options().copyHeader(true);
		saveArenasConfig();
		
		// The same load, default and save sequence as for arenas.yml, for per-player stats and
		// upgrades.
		reloadPlayersConfig();
		getPlayersConfig().addDefault("Players", null);
		getPlayersConfig().options().copyDefaults(true);
		getPlayersConfig().options().copyHeader(true);
		savePlayersConfig();
		
		loadArenas();
		
		// Signs are loaded last and refreshed at once, so signs show current player counts from
		// the moment the plugin starts.
		reloadSignsConfig();
		getSignsConfig().addDefault("Signs", null);
		saveSignsConfig();
		updateSigns();
		
	}
	
	/**
	 * Puts every listed player back the way they joined: fresh scoreboard, emptied slots, full
	 * health and food, no fire, then their saved inventory, armour and location. Each name is
	 * looked up with Bukkit.getPlayer, so the player has to be online.
	 */
	public void onDisable() {
		logger.info("[OneInTheBattle] Has Been Disabled!");
		
		if(game.size() != 0) {
     		for(String gameplayers : game) {
     			ScoreboardManager manager = Bukkit.getScoreboardManager();
     			Bukkit.getPlayer(gameplayers).setScoreboard(manager.getNewScoreboard());
     			
     			Bukkit.getPlayer(gameplayers).getInventory().clear();
     			Bukkit.getPlayer(gameplayers).getInventory().setBoots(new ItemStack(Material.AIR));
     	    	Bukkit.getPlayer(gameplayers).getInventory().setLeggings(new ItemStack(Material.AIR));
     	    	Bukkit.getPlayer(gameplayers).getInventory().setChestplate(new ItemStack(Material.AIR));
     	    	Bukkit.getPlayer(gameplayers).getInventory().setHelmet(new ItemStack(Material.AIR));
     	    	
     	    	Bukkit.getPlayer(gameplayers).setHealth(20.0);
	            Bukkit.getPlayer(gameplayers).setFoodLevel(20);
	            Bukkit.getPlayer(gameplayers).setFireTicks(0);
	            
	            Bukkit.getPlayer(gameplayers).sendMessage(oitb+ "Server have been reloaded, due to that you have "
	            		+ "been sended back to the spawn!");
	            
     	        // Restoring after the clear means the saved snapshot replaces the arena kit rather
     	        // than mixing with it.
     	        Bukkit.getPlayer(gameplayers).getInventory().setContents(items.get(Bukkit.
     	        		getPlayer(gameplayers).getName()));
     	        Bukkit.getPlayer(gameplayers).getInventory().setArmorContents(armour.get(Bukkit.
     	        		getPlayer(gameplayers).getName()));
     	        
     	        Bukkit.getPlayer(gameplayers).teleport(location.get(Bukkit.getPlayer(gameplayers).getName()));
     	        
     	        // Runs once for each restored player, which writes players.yml after each one.
     	        savePlayersConfig();
     		}
		}
		
		// Refreshes signs while arena objects still hold their player lists.
		updateSigns();
	}
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, final String[] args) {
		if(commandLabel.equalsIgnoreCase("OneInTheBattle") || commandLabel.equalsIgnoreCase("oitb"))
		{
			// With no arguments, any sender gets the full help listing; no permission is checked.
			if(args.length == 0) {
				sender.sendMessage(ChatColor.AQUA + " -=-=-=-= " + ChatColor.DARK_AQUA + " OneInTheBattle " + 
				ChatColor.AQUA + " =-=-=-=-");
				sender.sendMessage(ChatColor.GREEN + "                  [Default Commands]");
				sender.sendMessage(oitb+ "/oitb" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Main command!");
				sender.sendMessage(oitb+ "/oitb Join" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Join Arena Command!");
				sender.sendMessage(oitb+ "/oitb Leave" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Leave Arena Command!");
				sender.sendMessage(oitb+ "/oitb List" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Shows a list of arenas!");
				sender.sendMessage(oitb+ "/oitb Stats" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Shows stats of a player!");
				sender.sendMessage(oitb+ "/oitb Shop" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Shows the shop!");
				sender.sendMessage(ChatColor.RED + "                  [Admin Commands]");
				sender.sendMessage(oitb+ "/oitb Create" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Creating arena command!");
				sender.sendMessage(oitb+ "/oitb Delete" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Deleting arena command!");
				sender.sendMessage(oitb+ "/oitb Reload" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Reloads all config files!");
				sender.sendMessage(oitb+ "/oitb Addspawn" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Adds spawns for arenas!");
				sender.sendMessage(oitb+ "/oitb Setlobby" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Sets the arena lobby!");
				sender.sendMessage(oitb+ "/oitb Tokens" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Add/Set/Remove Players Tokens!");
				sender.sendMessage(oitb+ "/oitb Start" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Force starts an arena!");
				sender.sendMessage(oitb+ "/oitb Stop" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Force ends an arena!");
				sender.sendMessage(oitb+ "/oitb Setgloballobby" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Sets the global lobby!");
				sender.sendMessage(oitb+ "/oitb Lobby" + ChatColor.AQUA + " - " + ChatColor.GOLD + "Teleports the player to Global-lobby!");
			} //Commands
			else if(!commands.contains(args[0].toLowerCase())) {
				sender.sendMessage(oitb+ "Unknown command! use /oitb for a list of commands!");
			} else if(args[0].equalsIgnoreCase("create")) {
				if(sender.hasPermission("oitb.create")) {
					// Five words are needed: "/oitb create a 2 8" has four, so length 4 prints
					// usage. The || short-circuits, so args[2] through args[4] are only read once
					// the length test has passed.
					if(args.length <= 4 || args[2].isEmpty() || args[3].isEmpty() || args[4].isEmpty())
				    {
				    	sender.sendMessage(oitb+ "Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers> <Type>");
				    	return true;
				    }
					
					// The check uses the lower-cased key, so "Arena1" and "arena1" count as the
					// same arena.
					if(getArenasConfig().contains("Arenas." + args[1].toLowerCase())) {
						sender.sendMessage(oitb+ "This arena already exists!");
						return true;
					}
				    
				    // These parses only validate; the numbers are parsed again by Integer.valueOf
				    // when they are stored below.
				    try {
		                Integer.parseInt(args[2]);
		            } catch (NumberFormatException nfe) {
		            	sender.sendMessage(oitb+ "Min players must be a number!");
		            	return true;
		            }
				    
				    try {
		                Integer.parseInt(args[3]);
		            } catch (NumberFormatException nfe) {
		            	sender.sendMessage(oitb+ "Max players must be a number!");
		            	return true;
		            }
				    
				    // Only kills and lifes pass. win treats any type other than lifes as kill
				    // scoring.
				    if(!args[4].equalsIgnoreCase("kills") && !args[4].equalsIgnoreCase("lifes")) {
				    	sender.sendMessage(oitb+ "The arena type must be KILLS or LIFES");
				    	return true;
				    }
				    
				    try {
					    // min and max are not compared with each other, and neither is checked for
					    // being positive.
					    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".minPlayers", Integer.valueOf(args[2]));
					    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".maxPlayers", Integer.valueOf(args[3]));
					    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".type", args[4].toLowerCase());
					    // timer is the countdown length in seconds read by the join countdown
					    // task; endTimer is the match length in seconds read by startEndTimer.
					    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".timer", 30);
					    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".endTimer", 300);
					    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints.x", null);
		    		    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints.y", null);
		    		    getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints.z", null);
					    saveArenasConfig();
					    
					    sender.sendMessage(oitb+ "You have created the arena " + ChatColor.AQUA + args[1].toLowerCase());
					    loadArenas();
					    new Arena(args[1].toLowerCase());
				    }catch (Exception e) {
				    	sender.sendMessage(oitb+ 
				    	"Something is wrong! Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers>");
					}
				    
				} else {
					sender.sendMessage(noperm);
				}
			} else if(args[0].equalsIgnoreCase("setlobby")) {
				// Needs a Player because the lobby is taken from the sender's own position.
				if(sender instanceof Player) {
					Player p = (Player) sender;
					
					if(p.hasPermission("oitb.setlobby")) {
						if(args.length == 1) {
							p.sendMessage(oitb+ "Usage: /oitb setlobby <Arena-Name>");
							return true;
						}
							
						if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase())) {
							p.sendMessage(oitb+ "Couldn't find that arena!");
							return true;
						}
							
						// Stores the exact double coordinates, rotation and world name. join reads
						// them back to build the lobby Location, and startArena uses this world
						// for every spawn point.
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.world", 
						p.getWorld().getName());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.x", 
						p.getLocation().getX());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.y", 
						p.getLocation().getY());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.z", 
						p.getLocation().getZ());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.pitch", 
						p.getLocation().getPitch());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".lobby.yaw", 
				    	p.getLocation().getYaw());
							
						p.sendMessage(oitb+ "You have set the arena " + ChatColor.AQUA + args[1] + ChatColor.GOLD + 
						" lobby to " + ChatColor.AQUA + p.getLocation().getBlockX() + 
						ChatColor.GOLD + ", " + ChatColor.AQUA + p.getLocation().getBlockY() + ChatColor.GOLD +
						", " + ChatColor.AQUA + p.getLocation().getBlockZ());
						// Saved only after the message, but in the same call, so a failed save is
						// just logged.
						saveArenasConfig();
					} else {
						p.sendMessage(noperm);
					}
				} else {
					sender.sendMessage(nocmd);
				}
			} else if(args[0].equalsIgnoreCase("addspawn")) {
				// Adds a numbered spawn point at the player's block position.
				if(sender instanceof Player) {
					Player p = (Player) sender;
					
					if(p.hasPermission("oitb.addspawn")) {
						if(args.length == 1) {
							p.sendMessage(oitb+ "Usage: /oitb addspawn <Arena-Name>");
							return true;
						}
						
						if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase())) {
							p.sendMessage(oitb+ "Couldn't find that arena!");
							return true;
						}
						
						// The new key is the current count plus one: with spawns 1 and 2 saved,
						// the next one is 3. Keys stay 1..n because this branch only ever adds.
						int spawn = getArenasConfig().getConfigurationSection("Arenas." + args[1].toLowerCase() +
			    		".spawnpoints").getKeys(false).size() + 1;
						// Block coordinates are whole numbers, so startArena reads them back with
						// getInt.
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".x", 
			    	  	p.getLocation().getBlockX());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".y", 
			    	  	p.getLocation().getBlockY());
						getArenasConfig().set("Arenas." + args[1].toLowerCase() + ".spawnpoints." + spawn + ".z", 
			    	  	p.getLocation().getBlockZ());
						p.sendMessage(oitb+ "You have added the spawn " + ChatColor.AQUA + spawn + ChatColor.GOLD +
						" To the arena " + ChatColor.AQUA + args[1].toLowerCase());
						saveArenasConfig();
					} else {
						p.sendMessage(noperm);
					}
				} else {
					sender.sendMessage(nocmd);
				}
			} else if(args[0].equalsIgnoreCase("delete")) {
				// Deletes the arena's whole config subtree, including lobby and spawn points,
				// before loadArenas runs again.
				if(sender.hasPermission("oitb.delete")) {
					if(args.length == 1) {
						sender.sendMessage(oitb+ "Usage: /oitb delete <Arena-Name>");
						return true;
					}
					
					if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase())) {
						sender.sendMessage(oitb+ "The arena " + ChatColor.AQUA + args[1].toLowerCase() + 
						ChatColor.GOLD + " doesn't exist!");
						return true;
					}
					
					getArenasConfig().set("Arenas." + args[1].toLowerCase(), null);
					saveArenasConfig();
					sender.sendMessage(oitb+ "The arena " + ChatColor.AQUA + args[1].toLowerCase() + 
					ChatColor.GOLD + " has been deleted!");
					loadArenas();
				} else {
					sender.sendMessage(noperm);
				}
		    } else if(args[0].equalsIgnoreCase("list")) {
		    	try{
		    		sender.sendMessage(oitb+ getArenasConfig().getConfigurationSection("Arenas").getKeys(false));
		    	}catch(Exception e) {
		    		sender.sendMessage(oitb+ "Couldn't find any arenas!");
				}
		    } else if(args[0].equalsIgnoreCase("reload")) {
		    	// Every file is read back from disk before it is saved, so config edits made by
		    	// hand are picked up, and arenas and signs are rebuilt from the reloaded data.
		    	if(sender.hasPermission("oitb.reload")) {
		    		reloadArenasConfig();
		    		reloadConfig();
		    		reloadPlayersConfig();
		    		reloadSignsConfig();
		    		
		    		saveConfig();
		    		saveArenasConfig();
		    		savePlayersConfig();
		    		saveSignsConfig();
		    		
		    		loadArenas();
		    		
		    		updateSigns();
		    		
		    		sender.sendMessage(oitb+ "Config files has been reloaded!");
		    	} else {
		    		sender.sendMessage(noperm);
		    	}
		    } else if(args[0].equalsIgnoreCase("join")) {
		    	// Checks run in a fixed order: already playing, missing name, unknown arena, wrong
		    	// game mode, full, running, no spawns, no lobby. Only after all of them pass is
		    	// any state changed.
		    	if(sender instanceof Player) {
			    	Player p = (Player) sender;
			    	if(game.contains(p.getName()) || lobby.contains(p.getName())) {
			    		p.sendMessage(oitb+ "You are already in a game!");
			    		return true;
			    	}
			    	if(args.length == 1) {
				    	p.sendMessage(oitb+ "Usage: /oitb join <Arena-Name>");
						return true;
			    	}
				    	
			    	if(!getArenasConfig().contains("Arenas." + args[1].toLowerCase())) {
			    		p.sendMessage(oitb+ "Couldn't find that arena!");
			    	    return true;
			    	}
				    	
			    	if(!p.getGameMode().equals(GameMode.SURVIVAL)) {
			    		p.sendMessage(oitb+ "You can only join using the SURVIVAL gamemode!");
			    		return true;
			    	}
			    	
			    	Arena arena1 = getArena(args[1].toLowerCase());
			    	// The arena counts as full only when its player count equals maxPlayers
			    	// exactly.
			    	if(arena1.getPlayers().size() == getArenasConfig().getInt("Arenas." + 
			    	arena1.getName() + ".maxPlayers")) {
			    		p.sendMessage(oitb+ "This arena is full!");
						return true;
			    	}
				    
			    	if(arena1.isInGame()) {
			    		p.sendMessage(oitb+ "This arena is in game!");
						return true;
			    	}
			    	
			    	// A spawnpoints section with no keys means addspawn has never run for this
			    	// arena.
			    	if(getArenasConfig().getConfigurationSection("Arenas." + arena1.getName().toLowerCase()
				    + ".spawnpoints").getKeys(false).size() == 0) {
				    	p.sendMessage(oitb+ "This arena doesn't have enough spawn points!");
						return true;	
				    }
				    
			    	// This path reads as null only while setlobby has never been run for the
			    	// arena.
			    	if(getArenasConfig().getString("Arenas." + arena1.getName().toLowerCase() + ".lobby") == null) {
			    		p.sendMessage(oitb+ "The lobby of this arena haven't been set yet!!");
						return true;
			    	}
			    	  
			    	// The player is entered in the arena list, pmap, game and lobby together;
			    	// leave, win and endArena undo all four.
			    	arena1.getPlayers().add(p.getName());
			    	pmap.put(p.getName(), arena1.getName().toLowerCase());
			    	game.add(p.getName());
			    	lobby.add(p.getName());
			    	
	    	        // The snapshot has to be taken before the clear below, or the player would get
	    	        // back an empty inventory.
	    	        items.put(p.getName(), p.getInventory().getContents());
	    	        
	    	        armour.put(p.getName(), p.getInventory().getArmorContents());
	    	        
	    	        location.put(p.getName(), p.getLocation());
	    	        
	    	        // Creates zeroed stats and upgrade flags for first-time players, so the
	    	        // upgrade reads in startArena and the scoreboard have entries to find.
	    	        checkIsSet(p);
	    	        
		        	p.getInventory().clear();
		        	p.updateInventory();
				    	
			    	// Lobby values were saved as doubles. The position is read back exactly, pitch
			    	// and yaw with getInt, which cuts them toward zero: a yaw of 93.6 becomes 93.
			    	double x = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.x");
			    	double y = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.y");
			    	double z = getArenasConfig().getDouble("Arenas." + args[1].toLowerCase() + ".lobby.z");
			    	int pitch = getArenasConfig().getInt("Arenas." + args[1].toLowerCase() + ".lobby.pitch");
			    	int yaw = getArenasConfig().getInt("Arenas." + args[1].toLowerCase() + ".lobby.yaw");
		        	
		        	// Location takes yaw before pitch, matching the two local variables passed in
		        	// that order.
		        	p.teleport(new Location(Bukkit.getServer().getWorld(getArenasConfig().getString("Arenas." 
		        	+ args[1].toLowerCase() + ".lobby.world")),x, y, z,yaw,pitch));
		        		
	        		p.sendMessage(ChatColor.AQUA + " -=-=-=-= " + ChatColor.DARK_AQUA + " Arena Info " + 
	                ChatColor.AQUA + " =-=-=-=-");
	        		p.sendMessage(oitb+ "You have joined the arena " + ChatColor.AQUA + arena1.getName());
		            p.sendMessage(oitb+ "Type: " + ChatColor.AQUA + getArenasConfig().getString("Arenas." + 
					arena1.getName() + ".type"));
		            p.sendMessage(oitb+ "Min Players: " + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + 
					arena1.getName() + ".minPlayers"));
		            p.sendMessage(oitb+ "Max Players: " + ChatColor.AQUA + getArenasConfig().getInt("Arenas." + 
				    arena1.getName() + ".maxPlayers"));
		            p.sendMessage(oitb +"A plugin made by " + ChatColor.AQUA + "Corvin7!");
			        p.sendMessage(ChatColor.AQUA + " -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-= ");
			        // Survival was already required above; flight, armour, health, food, fire and
			        // potion effects are reset here so every player enters the lobby equal.
			        p.setGameMode(GameMode.SURVIVAL);
			        p.getInventory().setHelmet(new ItemStack(Material.AIR));
			        p.getInventory().setChestplate(new ItemStack(Material.AIR));
			        p.getInventory().setLeggings(new ItemStack(Material.AIR));
			        p.getInventory().setBoots(new ItemStack(Material.AIR));
			        p.setHealth(20.0);
			        p.setFoodLevel(20);
			        p.setFireTicks(0);
			        p.setAllowFlight(false);
			        p.setFlying(false);
			        
			        for(PotionEffect effect : p.getActivePotionEffects())
			        p.removePotionEffect(effect.getType());
			        	
			        // Refreshes the join sign so its count includes the new player.
			        updateSigns();
			        
					// Runs two ticks later. It clears the inventory again, then adds the rules
					// book and the emerald named Shop, the book first and the emerald after it.
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
		                p.getInventory().clear();
						
						 ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
						 BookMeta bm = (BookMeta) book.getItemMeta();
						 bm.addPage(new String[] 
						 {ChatColor.DARK_RED + "" + ChatColor.BOLD + "  OneInTheBattle  \n \n" + 
		                 ChatColor.DARK_BLUE + "Game Objective: \n" + ChatColor.BLACK + 
				         "OneInTheBattle is a fun pvp game inspired from Blackops 1/2, its a " + 
				         "free for all! you get the ability to insta kill others using bow or you " + 
				         "can fight with sword \n " + ChatColor.DARK_RED + "Turn The Page Over!"});
							
						 bm.addPage(new String[] 
						 {ChatColor.DARK_BLUE + "Bow: \n " + ChatColor.BLACK + "The bow in the game does a huge " + 
							"damage! it insta kills any one with 1 shot!, if you missed then your arrow is gone, " + 
							"if you got a shot, you get the arrow back! \n " + ChatColor.DARK_RED + 
							"Turn The Page Over!"});
							
						 bm.addPage(new String[] 
						 {ChatColor.DARK_BLUE + "Tokens: \n " + ChatColor.BLACK + 
					      "Tokens can be earned by killing players, tokens are very helpful unlocking new " + 
						  "upgrades that will improve your gameplay, to check your tokens use /oitb stats \n " + 
					      "and to spend them use /oitb shop \n " + ChatColor.DARK_RED + "Turn The Page Over!"});
					  		
					     bm.addPage(new String[] {ChatColor.DARK_BLUE + "Info: \n \n" + ChatColor.BLACK + 
					     "Plugin made by: " + ChatColor.DARK_RED + " Corvin7 \n \n" + ChatColor.DARK_BLUE + 
					     "Description: \n" + ChatColor.BLACK + "Amazing pvp plugin with very great features, its "
					     + "one of the best OneInTheChamber plugins out there! very great multi arenas support"
					     + " and tokens system!"});
					  
				   	     bm.setAuthor(ChatColor.AQUA + "Corvin7");
						 bm.setTitle(ChatColor.BOLD + "OneInTheBattle");
						 book.setItemMeta(bm);
							
						 p.getInventory().addItem(book);
							
		                 p.getInventory().addItem(setName(new ItemStack(Material.EMERALD), 
		                 ChatColor.AQUA + "Shop"));
							
		                 p.updateInventory();
					}
		          }, 2L);
					
		        	
		        	// How many more players the minimum still needs: minPlayers 4 with 3 players
		        	// gives 1, which is announced below. Zero or less prints nothing.
		        	int PlayersLeft = getArenasConfig().getInt("Arenas." + 
		        	arena1.getName() + ".minPlayers") - arena1.getPlayers().size();
		        	
        	        // Sent to everyone in the arena, the new player included, with the count
        	        // against maxPlayers.
        	        for(String s : arena1.getPlayers()){
        	        Bukkit.getPlayer(s).sendMessage
        	        (oitb + ChatColor.AQUA + p.getName() + 
        	        ChatColor.GOLD +" has joined the arena! "
        	        + ChatColor.AQUA + arena1.getPlayers().size() + ChatColor.GOLD + "/" + ChatColor.AQUA +
        	        getArenasConfig().getInt("Arenas." + 
        	        arena1.getName() + ".maxPlayers"));
        	        }
        	        
        	        if(PlayersLeft >= 1)
        	        for(String s : arena1.getPlayers()){
            	    Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + PlayersLeft + ChatColor.GOLD + 
            	    " Players left until the game begins!");
            	    }
			        	
        	        // The countdown starts only on the join that makes the count equal minPlayers.
        	        // Later joins above the minimum find isStarting already set and start no
        	        // second task.
        	        if(!arena1.isStarting() && arena1.getPlayers().size() == getArenasConfig().
        	        getInt("Arenas." + arena1.getName() + ".minPlayers")){
        	        // The setting is read as text and compared with "true", ignoring case.
        	        if(getConfig().getString("Broadcast-Starting").equalsIgnoreCase("true")){
        	        Bukkit.broadcastMessage(oitb + "The arena " + ChatColor.AQUA + 
        	        arena1.getName() + ChatColor.GOLD + " is about to start in " + 
        	        ChatColor.AQUA + getArenasConfig().
        	        getInt("Arenas." + arena1.getName() + ".timer"));
        	        }
        	        
        	        // Runs every 20 ticks (one second), starting at once. With timer 30 it
        	        // announces at 30, 15, 10, 5, 4, 3, 2 and 1, then starts the arena when
        	        // Seconds reaches 0, thirty seconds after the first message. isStarting is
        	        // set once, here, so a cancel by leave is not undone by a later announcement.
        	        arena1.setStarting(true);
        	        new BukkitRunnable() {
        	
				    // Seconds is the countdown state for this task alone, seeded from the arena's
				    // timer when the task is built.
				    int Seconds = getArenasConfig().getInt("Arenas." + 
				    arena1.getName() + ".timer");
				    
				    public void run() {
				    	// A message and a sound go out on the first run, when Seconds still equals
				    	// the full timer, and again at 15, 10 and 5 down to 1.
				    	if(Seconds == getArenasConfig().getInt("Arenas." + 
				    	arena1.getName() + ".timer")||
				    	Seconds == 15|| Seconds == 10 || 
				    	Seconds == 5|| Seconds == 4 || 
					    Seconds == 3|| Seconds == 2 || 
						Seconds == 1){
					  	
				    	for(String s : arena1.getPlayers()){
					    Bukkit.getPlayer(s).sendMessage( oitb + "Game starting in " + ChatColor.AQUA + Seconds + " " + ChatColor.GOLD +
						"seconds!");
					    Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(), Sound.LEVEL_UP, 5f, 5f);
		          }
		      	}
				
			    // The count drops only while the arena is still starting and not yet running. A
			    // cancel from leave, or a forced start that set inGame, lands in the else branch,
			    // which stops the task.
			    if(arena1.isStarting() && !arena1.isInGame())
			    Seconds--;
			    	
			    else{
				// Resetting Seconds before cancelling keeps the zero check below from starting the
				// arena on this last run, provided the timer is not zero.
				Seconds = getArenasConfig().getInt("Arenas." + arena1.getName() + ".timer");
				cancel();
				}
				// Reached thirty runs after the first when the timer is 30; startArena clears
				// isStarting itself.
				if(Seconds == 0){
					    startArena(arena1.getName());
						cancel();
						}
						}
						
						}.runTaskTimer(this, 0, 20);
						
						}

		    		// Reached at the end of a successful join, which needs no usage text.
		    		return true;
		        
	    	} else {
		    	// join needs a Player because it snapshots the inventory and teleports the sender.
		    	sender.sendMessage(nocmd);
		    }
		} else if(args[0].equalsIgnoreCase("leave")) {
			// Leaving needs a Player, since the sender's own inventory and position are put back.
			if(sender instanceof Player) {
				Player p = (Player) sender;
				// Only names in game can leave; anyone else falls through to the not-in-any-game
				// message.
				if(game.contains(p.getName())) {
				game.remove(p.getName());
				lobby.remove(p.getName());
				
				// The name is removed from every arena's list, not only from the arena recorded in
				// pmap.
				for(Arena s : Arena.arenaObjects) {
					s.getPlayers().remove(p.getName());
				}
				
				// pmap still holds the arena name at this point; it is removed further down, so
				// this lookup has to come first.
				Arena arena1 = getArena(pmap.get(p.getName()));
				
				if(arena1.getPlayers().size() >= 0 && arena1.isInGame()) {
					for(String s : arena1.getPlayers()) {
			        	Bukkit.getPlayer(s).sendMessage
			        	(oitb + ChatColor.AQUA + p.getName() + 
			            ChatColor.GOLD +" has been eliminated!");
			            Bukkit.getPlayer(s).sendMessage
			            (oitb + ChatColor.BOLD + ChatColor.AQUA + arena1.getPlayers().size() + ChatColor.GOLD +
					    " PLAYERS REMAIN");
			        }
				}
				
		        // When a running match drops to one player, win ends it and that player's state is
		        // put back inside win.
		        if(arena1.getPlayers().size() == 1 && arena1.isInGame()) {
		        	win(arena1.getName());
		        }
		        
		        // Dropping below minPlayers during a countdown clears isStarting. The
		        // countdown task sees this on its next tick and cancels itself.
		        if(arena1.isStarting() && arena1.getPlayers().size() < getArenasConfig().
	        	getInt("Arenas." + arena1.getName() + ".minPlayers")) {
		        	for(String s : arena1.getPlayers()){
		        		Bukkit.getPlayer(s).sendMessage
				        (oitb + "Game has been cancelled! Not enough players");
		        	}
		        	arena1.setStarting(false);
		        }
		        
		        // Outside a running match the others see the leave along with the new count, for
		        // example 2/8.
		        if(!arena1.isInGame()) {
		        	for(String s : arena1.getPlayers()){
	        	    Bukkit.getPlayer(s).sendMessage
	        	    (oitb+ ChatColor.AQUA + p.getName() + 
	        	    ChatColor.GOLD +" has left the game! " + ChatColor.AQUA +
	        	    arena1.getPlayers().size() + ChatColor.GOLD + "/" + 
	        	    ChatColor.AQUA + getArenasConfig().getInt("Arenas." + 
	        	    arena1.getName() + ".maxPlayers"));
	        	    }
		        }
				
		        // A fresh scoreboard takes the arena sidebar off this player.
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
		        p.sendMessage(oitb+ "You have left the game!");
		        p.setHealth(20.0);
		        p.setFoodLevel(20);
		        
		        // The saved inventory, armour and location are written back after the arena kit
		        // has been cleared.
		        p.getInventory().setContents(items.get(p.getName()));
		 	    p.getInventory().setArmorContents(armour.get(p.getName()));
		 	    p.teleport(location.get(p.getName()));
		 	    
		 	    p.updateInventory();
		 	    
		 	    // Match counters are dropped so the next match starts from zero.
		 	    killstreak.remove(p.getName());
		        deathscounter.remove(p.getName());
		        killscounter.remove(p.getName());
		        
		        savePlayersConfig();
		        
		        updateSigns();
		        
		        return true;
		    	}
				p.sendMessage(oitb+ "You are not in any game!");
			} else {
		    	sender.sendMessage(nocmd);
		    }
		} else if(args[0].equalsIgnoreCase("stats")) {
			// Own stats need a Player; checkIsSet first creates zeroed entries, so a new player
			// sees zeros rather than missing values.
			if(args.length == 1) {
		    	 if(!(sender instanceof Player)) {
		    		sender.sendMessage(oitb+ 
		    		"This command may only be used by a player! but you can "
		    		+ "check others stats with /oitb stats <Player-Name>");
		    		return true;
		    	}
		    	Player p = (Player)sender;
		    	
		    	checkIsSet(p);
		    	
		    	p.sendMessage(ChatColor.AQUA + " ------ " + ChatColor.GOLD + "Your Stats " + ChatColor.AQUA
			    + "------");
			    p.sendMessage(ChatColor.AQUA + "Kills: " + ChatColor.GOLD + getPlayersConfig().getInt
			    ("Players." + p.getName() + ".Kills"));
			    p.sendMessage(ChatColor.AQUA + "Death: " + ChatColor.GOLD + getPlayersConfig().getInt
			    ("Players." + p.getName() + ".Death"));
			    p.sendMessage(ChatColor.AQUA + "Tokens: " + ChatColor.GOLD + getPlayersConfig().getInt
			    ("Players." + p.getName() + ".Tokens"));
			    p.sendMessage(ChatColor.AQUA + "Wins: " + ChatColor.GOLD + getPlayersConfig().getInt
			    ("Players." + p.getName() + ".Wins"));
			    p.sendMessage(ChatColor.GOLD + "To check others stats use /oitb stats <Player-Name>");
			    
		    	return true;
		    }
			 // Another player's stats are read by the name exactly as typed, since config paths
			 // match case. Kills, Tokens and Death must all exist; Wins is read with getInt and
			 // shows 0 if it is absent.
			 if (getPlayersConfig().contains("Players." + args[1] + 
			".Kills") && getPlayersConfig().contains("Players." + args[1] + 
			".Tokens") && getPlayersConfig().contains("Players." + args[1] + 
			".Death")) {
			    
				 sender.sendMessage(oitb+ ChatColor.AQUA + " -=-=-=-=-=-= " + ChatColor.GOLD + 
				 args[1] + " Stats " + ChatColor.AQUA + "=-=-=-=-=-=-");
				 sender.sendMessage(oitb+ "Kills: " + ChatColor.GOLD + getPlayersConfig().getInt
	                ("Players." + args[1] + ".Kills"));
			     sender.sendMessage(oitb+ "Death: " + ChatColor.GOLD + getPlayersConfig().getInt
	                ("Players." + args[1] + ".Death"));
			     sender.sendMessage(oitb+ "Tokens: " + ChatColor.GOLD + getPlayersConfig().getInt
	                ("Players." + args[1] + ".Tokens"));
			     sender.sendMessage(oitb+ "Wins: " + ChatColor.GOLD + getPlayersConfig().getInt
	                ("Players." + args[1] + ".Wins"));
			     
			    } else {
			    sender.sendMessage(oitb+ "Couldn't find that player in the files!");
			    }
			} else if (args[0].equalsIgnoreCase("shop")){
			// Builds a 27-slot menu that lists only upgrades not yet bought, each with its price
			// from config.yml in the lore.
			if (sender instanceof Player){
			Player p = (Player)sender;
		    Inventory inv = Bukkit.createInventory(null, 27, ChatColor.AQUA + "" + ChatColor.MAGIC + 
		    "!!" + ChatColor.GOLD + " Upgrades Shop " + ChatColor.AQUA + 
		    ChatColor.MAGIC + "!!");
			
			// Sword tier 0 offers the gold sword, tier 1 offers the stone sword, and tier 2 shows
			// neither.
			if (getPlayersConfig().getInt("Players." + p.getName() + 
	         ".sword") == 0){
	      	ItemStack goldsword = setName(new ItemStack(Material.GOLD_SWORD), 
	      	ChatColor.GREEN + "Gold-Sword Upgrade");
	      	ItemMeta im=goldsword.getItemMeta();
	      	List<String> loreList = new ArrayList<String>();
	      	loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + 
	      	getConfig().getInt("GoldSword-Price"));
	      	loreList.add(ChatColor.GOLD + 
	      	"Gives the player a gold sword instead of a wooden sword");
	      	im.setLore(loreList);
	      	goldsword.setItemMeta(im);
	      	inv.addItem(goldsword);
	}
		
			if (getPlayersConfig().getInt("Players." + p.getName() + 
	    ".sword") == 1){
	      	ItemStack stonesword = setName(new ItemStack(Material.STONE_SWORD), 
	      	ChatColor.GREEN + "Stone-Sword Upgrade");
	      	ItemMeta im=stonesword.getItemMeta();
	      	List<String> loreList = new ArrayList<String>();
	      	loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + 
	      	getConfig().getInt("StoneSword-Price"));
	      	loreList.add(ChatColor.GOLD + 
	      	"Gives the player a stone sword instead of gold sword");
	      	im.setLore(loreList);
	      	stonesword.setItemMeta(im);
	      	inv.addItem(stonesword);
	}
		
			if (getPlayersConfig().getInt("Players." + p.getName() + 
	    ".chestplate") == 0){
	      	ItemStack chestplate = setName(new ItemStack(Material.GOLD_CHESTPLATE), 
	      	ChatColor.GREEN + "Gold-Chestplate Upgrade");
	      	ItemMeta im=chestplate.getItemMeta();
	      	List<String> loreList = new ArrayList<String>();
	      	loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + 
	      	getConfig().getInt("GoldChestplate-Price"));
	      	loreList.add(ChatColor.GOLD + 
	      	"Upgrades player chestplate into a gold one");
	      	im.setLore(loreList);
	      	chestplate.setItemMeta(im);
	      	inv.addItem(chestplate);
	}
		
			if (getPlayersConfig().getInt("Players." + p.getName() + 
	     ".arrows") == 0){
	      	ItemStack arrow = setName(new ItemStack(Material.ARROW), 
	      	ChatColor.GREEN + "Double-Arrow Upgrade");
	      	ItemMeta im=arrow.getItemMeta();
	      	List<String> loreList = new ArrayList<String>();
	      	loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + 
	      	getConfig().getInt("DoubleArrow-Price"));
	      	loreList.add(ChatColor.GOLD + 
	      	"Gives the player double arrows!");
	      	im.setLore(loreList);
	      	arrow.setItemMeta(im);
	      	inv.addItem(arrow);
	}
		
			if (getPlayersConfig().getInt("Players." + p.getName() + 
	     ".healonkill") == 0){
	      	ItemStack heal = setName(new ItemStack(Material.MELON), 
	      	ChatColor.GREEN + "Health Perk");
	      	ItemMeta im=heal.getItemMeta();
	      	List<String> loreList = new ArrayList<String>();
	      	loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + 
	      	getConfig().getInt("HealthPerk-Price"));
	      	loreList.add(ChatColor.GOLD + 
	      	"When you kill a player your health will backup to max");
	      	im.setLore(loreList);
	      	heal.setItemMeta(im);
	      	inv.addItem(heal);
	}
		
			if (getPlayersConfig().getInt("Players." + p.getName() + 
	     ".bomber") == 0){
	      	ItemStack b = setName(new ItemStack(Material.TNT), 
	      	ChatColor.GREEN + "Bomber Perk");
	      	ItemMeta im=b.getItemMeta();
	      	List<String> loreList = new ArrayList<String>();
	      	loreList.add(ChatColor.GOLD + "Price: " + ChatColor.AQUA + 
	      	getConfig().getInt("BomberPerk-Price"));
	      	loreList.add(ChatColor.GOLD + 
	      	"When you die, a tnt will drop at your death location");
	      	im.setLore(loreList);
	      	b.setItemMeta(im);
	      	inv.addItem(b);
	}
		
			// The pumpkin appears only when every flag is at its top value: sword 2 and the other
			// four at 1.
			if (getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 2 &&
		    getPlayersConfig().getInt("Players." + p.getName() + 
		    ".chestplate") == 1 && getPlayersConfig().getInt("Players." + p.getName() + 
		    ".arrows") == 1 && getPlayersConfig().getInt("Players." + p.getName() + 
		    ".healonkill") == 1 && getPlayersConfig().getInt("Players." + p.getName() + 
		    ".bomber") == 1)
		{
			inv.addItem(setName(new ItemStack(Material.PUMPKIN), 
			ChatColor.GOLD + "You have unlocked all upgrades and perks!"));
		}
			p.openInventory(inv);
		} else {
		sender.sendMessage(nocmd);
		}
		} else if (args[0].equalsIgnoreCase("tokens")){
			// Three subcommands, add, set and remove. Each needs its own permission, a target
			// player who is online, and an amount.
			if (args.length == 1){
		    	sender.sendMessage(oitb + "/oitb Tokens Add");
		        sender.sendMessage(oitb + "/oitb Tokens Set");
		        sender.sendMessage(oitb + "/oitb Tokens Remove");
		        return true;
		    }
			if (args[1].equalsIgnoreCase("add")){
		    	if (sender.hasPermission("oitb.addtokens")){
		    	if (args.length == 2){
		        sender.sendMessage(oitb+ "Please specify a player!");
		        return true;
		    	}
		    	// getPlayer finds only online players, so an offline name gets the could-not-find
		    	// message.
		    	Player target = Bukkit.getServer().getPlayer(args[2]);
		    	if (target == null){
		          sender.sendMessage(oitb+ "Couldn't find that player!");
		          return true;
		        }
		    	if (args.length == 3){
		          sender.sendMessage(oitb+ "Please specify amount of tokens!");
		          return true;
		        }
		
		    	if (!args[3].isEmpty()){
					try{
		    		     // Integer.valueOf is evaluated before set is called, so a bad number
		    		     // throws into the catch before anything is written: 5 tokens plus "3"
		    		     // stores 8, while "x" stores nothing.
		    		     getPlayersConfig().set("Players." + target.getName() + 
			    		 ".Tokens", 
		    			 getPlayersConfig().getInt("Players." + 
		    			 target.getName() + ".Tokens") + 
		    			 Integer.valueOf(args[3]));
		                 sender.sendMessage(oitb+ "You gave " + ChatColor.AQUA + 
		    			 target.getName() + ChatColor.AQUA + " " + args[3] + 
		                 ChatColor.GOLD + " Tokens!");
		                 target.sendMessage(oitb + "You have earned " + ChatColor.AQUA + 
		    			 args[3] + ChatColor.GOLD + " Tokens !!");
		    
		    			 savePlayersConfig();
		    	
		    			 // The scoreboard is refreshed only when the target is in a match that is
		    			 // running; lobby players see the change later.
		    			 Arena arena1 = getArena(pmap.get(target.getName()));
		    			 if (arena1 != null){
		    			 if(arena1.isInGame())
		                 updateScoreboard(arena1.getName());
		    		     }
		   		        } catch (Exception e){
		    		        sender.sendMessage(oitb+ "This is not a number!");
		    	        }
		        }
		 	 } else {
		     sender.sendMessage(noperm);
		     }
		} else if (args[1].equalsIgnoreCase("set")){
			if (sender.hasPermission("oitb.settokens")){
		    	if (args.length == 2){
		        sender.sendMessage(oitb+ "Please specify a player!");
		        return true;
		    	}
		    	Player target = Bukkit.getServer().getPlayer(args[2]);
		    	if (target == null){
		          sender.sendMessage(oitb+ "Couldn't find that player!");
		          return true;
		        }
		    	if (args.length == 3){
		          sender.sendMessage(oitb+ "Please specify amount of tokens!");
		          return true;
		        }
		
		    	if (!args[3].isEmpty()){
					try{
		    		     // Overwrites the balance with the given number.
		    		     getPlayersConfig().set("Players." + target.getName() + 
			    		 ".Tokens", Integer.valueOf(args[3]));
		                 sender.sendMessage(oitb+ "You have set " + ChatColor.AQUA + 
		    			 target.getName() + ChatColor.GOLD + " Tokens to " + ChatColor.AQUA + 
		    			 args[3]);
		                 target.sendMessage(oitb+ "Your tokens have been set to " + ChatColor.AQUA + 
		    			 args[3] + ChatColor.GOLD + " Tokens !!");
		    
		    			 savePlayersConfig();
		    	
		    			 Arena arena1 = getArena(pmap.get(target.getName()));
		    			 if (arena1 != null){
		    			 if(arena1.isInGame())
		                 updateScoreboard(arena1.getName());
		    		     }
		   		        } catch (Exception e){
		    		        sender.sendMessage(oitb+ "This is not a number!");
		    	        }
		        }
		 	 } else {
		     sender.sendMessage(noperm);
		     }
		} else if (args[1].equalsIgnoreCase("remove")){
			if (sender.hasPermission("oitb.removetokens")){
		    	if (args.length == 2){
		        sender.sendMessage(oitb+ "Please specify a player!");
		        return true;
		    	}
		    	Player target = Bukkit.getServer().getPlayer(args[2]);
		    	if (target == null){
		          sender.sendMessage(oitb+ "Couldn't find that player!");
		          return true;
		        }
		    	if (args.length == 3){
		          sender.sendMessage(oitb+ "Please specify amount of tokens!");
		          return true;
		        }
		
		    	if (!args[3].isEmpty()){
					try{
		    		     // There is no lower bound: 5 tokens minus 8 stores -3.
		    		     getPlayersConfig().set("Players." + target.getName() + 
			    		 ".Tokens", 
		    			 getPlayersConfig().getInt("Players." + 
		    			 target.getName() + ".Tokens") - 
		    			 Integer.valueOf(args[3]));
		                 sender.sendMessage(oitb+ "You have removed " + ChatColor.AQUA + 
		    			 args[3] + ChatColor.GOLD + " Tokens From " + ChatColor.AQUA + 
		    			 target.getName() + "!");
		                 target.sendMessage(oitb + "You have lost " + ChatColor.AQUA + 
		    			 args[3] + ChatColor.GOLD + " Tokens !!");
		    
		    			 savePlayersConfig();
		    	
		    			 Arena arena1 = getArena(pmap.get(target.getName()));
		    			 if (arena1 != null){
		    			 if(arena1.isInGame())
		                 updateScoreboard(arena1.getName());
		    		     }
		   		        } catch (Exception e){
		    		        sender.sendMessage(oitb+ "This is not a number!");
		    	        }
		        }
		 	 } else {
		     sender.sendMessage(noperm);
		     }
		}
		} else if (args[0].equalsIgnoreCase("start")){
			// Forces a start without the countdown. At least two players are needed, whatever
			// minPlayers says.
			if (sender.hasPermission("oitb.start")){
		    	if (args.length == 1){
		        sender.sendMessage(oitb+ "Usage: /oitb start <Arena-Name>");
		        return true;
		    	}
		    	Arena arena1 = getArena(args[1].toLowerCase());
				if (arena1 != null){
		        if(arena1.isInGame()){
		          sender.sendMessage(oitb+ "This arena have already started!");
		        return true;
		        }
				// Any countdown still running sees inGame on its next run and cancels itself.
				if (arena1.getPlayers().size() < 2){
		    	sender.sendMessage(oitb+ "This arena cant start with less than 2 players!");
		        return true;
		        }
				startArena(arena1.getName());
		        sender.sendMessage(oitb+ "You have forced the arena " + ChatColor.AQUA + arena1.getName() +
				ChatColor.GOLD + " to start!");
		        for(String s : arena1.getPlayers()){
			    Bukkit.getPlayer(s).sendMessage(oitb+ ChatColor.AQUA + sender.getName() + ChatColor.GOLD +
			    " have forced this arena to start!");
			    }
				return true;
			    }
			    sender.sendMessage(oitb+ "Couldn't find that arena!");
		 	 } else {
		     sender.sendMessage(noperm);
		     }
		} else if (args[0].equalsIgnoreCase("stop")){
			// Ends a running arena at once through endArena, which puts every player back.
			if (sender.hasPermission("oitb.stop")){
		    	if (args.length == 1){
		        sender.sendMessage(oitb+ "Usage: /oitb stop <Arena-Name>");
		        return true;
		    	}
		    	Arena arena1 = getArena(args[1].toLowerCase());
				if (arena1 != null){
		        if(!arena1.isInGame()){
		          sender.sendMessage(oitb+ "This arena is not in game!");
		        	return true;
		        }
				endArena(arena1.getName());
			    }else{
			    sender.sendMessage(oitb+ "Couldn't find that arena!");
			    }
		 	 } else {
		     sender.sendMessage(noperm);
		     }
		} else if (args[0].equalsIgnoreCase("setgloballobby")){
			// The global lobby is stored in config.yml under Global-Lobby with exact coordinates
			// and rotation.
			if (sender instanceof Player){
			Player p = (Player) sender;
			if (p.hasPermission("oitb.setgloballobby")){
	          getConfig().set("Global-Lobby.world", p.getWorld().getName());
	          getConfig().set("Global-Lobby.x", p.getLocation().getX());
	          getConfig().set("Global-Lobby.y", p.getLocation().getY());
	          getConfig().set("Global-Lobby.z", p.getLocation().getZ());
	          getConfig().set("Global-Lobby.pitch", p.getLocation().getPitch());
	          getConfig().set("Global-Lobby.yaw", p.getLocation().getYaw());
	          saveConfig();	
	          p.sendMessage(oitb+ "You have set the global lobby at " + ChatColor.AQUA + 
	          p.getLocation().getBlockX() + ChatColor.GOLD + ", " + ChatColor.AQUA + 
			  p.getLocation().getBlockY() + ChatColor.GOLD + ", " + ChatColor.AQUA +
			  p.getLocation().getBlockZ() + ChatColor.GOLD + "!");
	        }else{
	        p.sendMessage(noperm);
	        }
	        }else{
	        sender.sendMessage(nocmd);
	        }
		} else if (args[0].equalsIgnoreCase("lobby")){
			// Players with a pmap entry are refused, which covers both the arena lobby and a
			// running match.
			if (sender instanceof Player){
	        Player p = (Player) sender;
		    Arena arena1 = getArena(pmap.get(p.getName()));
		    if(arena1 == null){
		    // The world key decides whether the global lobby has been set.
		    if(getConfig().contains("Global-Lobby.world")){
			// As with arena lobbies, the position is read back exactly and pitch and yaw are cut
			// to integers by getInt; yaw comes before pitch in Location.
			double x = getConfig().getDouble("Global-Lobby.x");
			double y = getConfig().getDouble("Global-Lobby.y");
			double z = getConfig().getDouble("Global-Lobby.z");
			int yaw = getConfig().getInt("Global-Lobby.yaw");
			int pitch = getConfig().getInt("Global-Lobby.pitch");			
		    p.teleport(new Location(Bukkit.getServer().
		    getWorld(getConfig().getString("Global-Lobby.world")),x, y, z,yaw,pitch));		    
		    p.sendMessage(oitb+ "You have been teleported to the lobby!");
		        }else{
		        p.sendMessage(oitb+ "Global lobby have not been set yet!");
		  }
		  } else{
		  p.sendMessage(oitb+ "You cant go to lobby while in game!");
		  }
		  }else{
		  sender.sendMessage(nocmd);
		  }
		  }
			
	   }
	    // Reached by an unrecognised command label and by every branch above that does not return
	    // on its own.
	    return false;
	}
	
	  /**
	   * Loaded lazily: getArenasConfig loads the file the first time it is needed, and the File is
	   * created only once.
	   */
	  private FileConfiguration ArenasConfig = null;
	  private File customArenasConfig = null;
	    
	    /**
	     * Reads arenas.yml from the plugin's data folder. If the jar has a file of the same name,
	     * it becomes the defaults that getters fall back on for missing keys.
	     */
	    public void reloadArenasConfig() {
	        if (customArenasConfig == null) {
	        customArenasConfig = new File(getDataFolder(), "arenas.yml");
	        }
	        ArenasConfig = YamlConfiguration.loadConfiguration(customArenasConfig);
	        
	        // Look for defaults in the jar
	        InputStream defConfigStream = getResource("arenas.yml");
	        if (defConfigStream != null) {
	            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	            ArenasConfig.setDefaults(defConfig);
	        }
	    }
	    
	    public FileConfiguration getArenasConfig() {
	        if (ArenasConfig == null) {
	            reloadArenasConfig();
	        }
	        return ArenasConfig;
	    }
	    
	    /**
	     * Does nothing if the file was never loaded; a failed write is only logged, so the caller
	     * keeps running.
	     */
	    public void saveArenasConfig() {
	        if (ArenasConfig == null || customArenasConfig == null) {
	        return;
	        }
	        try {
	            getArenasConfig().save(customArenasConfig);
	        } catch (IOException ex) {
	            logger.info("[OneInTheBattle] Couldn't save Arenas.yml!");
	        }
	    }
	    
	      /**
	       * Holds per-player Tokens, Kills, Death, Wins and the five upgrade flags, keyed under
	       * Players by player name.
	       */
	      private FileConfiguration PlayersConfig = null;
	      private File customPlayersConfig = null;
	      
	      public void reloadPlayersConfig() {
	          if (customPlayersConfig == null) {
	          customPlayersConfig = new File(getDataFolder(), "players.yml");
	         }
	          PlayersConfig = YamlConfiguration.loadConfiguration(customPlayersConfig);
	          
	          // Look for defaults in the jar
	          InputStream defConfigStream = getResource("players.yml");
	          if (defConfigStream != null) {
	              YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	              PlayersConfig.setDefaults(defConfig);
	          }
	      }
	      
	      public FileConfiguration getPlayersConfig() {
	          if (PlayersConfig == null) {
	              reloadPlayersConfig();
	          }
	          return PlayersConfig;
	      }
	      
	      public void savePlayersConfig() {
	          if (PlayersConfig == null || customPlayersConfig == null) {
	          return;
	          }
	          try {
	              getPlayersConfig().save(customPlayersConfig);
	          } catch (IOException ex) {
	              logger.info("[KitBattle] Couldn't save players.yml!");
	          }
	      }
	      
	      /**
	       * Holds join signs under Signs, keyed by arena name, each with a world and block
	       * coordinates.
	       */
	      private FileConfiguration SignsConfig = null;
	      private File customSignsConfig = null;
	      
	      public void reloadSignsConfig() {
	          if (customSignsConfig == null) {
	          customSignsConfig = new File(getDataFolder(), "signs.yml");
	         }
	          SignsConfig = YamlConfiguration.loadConfiguration(customSignsConfig);
	          
	          // Look for defaults in the jar
	          InputStream defConfigStream = getResource("signs.yml");
	          if (defConfigStream != null) {
	              YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	              SignsConfig.setDefaults(defConfig);
	          }
	      }
	      
	      public FileConfiguration getSignsConfig() {
	          if (SignsConfig == null) {
	              reloadSignsConfig();
	          }
	          return SignsConfig;
	      }
	      
	      public void saveSignsConfig() {
	          if (SignsConfig == null || customSignsConfig == null) {
	          return;
	          }
	          try {
	              getSignsConfig().save(customSignsConfig);
	          } catch (IOException ex) {
	              logger.info("[KitBattle] Couldn't save signs.yml!");
	          }
	      }
	      
	      /**
	       * Builds an Arena object for each key under Arenas. It returns early when the section is
	       * missing or has no keys.
	       */
	      public void loadArenas(){
	    	  if (!getArenasConfig().contains("Arenas"))
	    	      return;
				
				if (getArenasConfig().getConfigurationSection("Arenas").getKeys(false).size() == 0)
				  return;
				
					for (String keys : getArenasConfig().getConfigurationSection("Arenas").getKeys(false)){
	                    if(Arena.arenaObjects.contains(keys))
	    	           return;
	    	            new Arena (keys);
	    		}
	      }
	      
	      /**
	       * Exact, case-sensitive match, so callers pass lower-case names. It returns null when
	       * nothing matches, and also for a null name, since equals(null) is false.
	       */
	      public Arena getArena(String name) {
	          for(Arena a : Arena.arenaObjects) {
	             if(a.getName().equals(name)) {
	             return a;
	             }
	          }
	         return null;
	      }
	      
	      /**
	       * Changes the given stack's display name and returns that same stack, so calls can be
	       * nested inside addItem.
	       */
	      public ItemStack setName(ItemStack is,String name){
	    	    ItemMeta m=is.getItemMeta();
	    	    m.setDisplayName(name);
	    	    is.setItemMeta(m);
	    	    return is;
	    	}
	    	
	      /**
	       * Ends a match with a winner. inGame is cleared first, so the end timer stops on its
	       * next run and the sign shows Join-able.
	       */
	      public void win(String arenaName){
	    	Arena arena = getArena(arenaName);
			arena.setInGame(false);
			
			String bestPlayer = "";
	        int bestScore = 0;
	        
	        updateSigns();
	        
		    // Each player still in the arena gets the winner message, their saved state back, and
		    // the reward step for the arena type.
		    for(String s : arena.getPlayers()){
		    if(!getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")) {
			// For KILLS arenas the winner is the highest entry in killscounter among this
			// arena's players. Only a score above 0 counts; if nobody has a kill, bestPlayer
			// stays an empty string and nobody is rewarded. On a tie, the first entry in HashMap
			// order wins.
			for (Map.Entry<String, Integer> entry : killscounter.entrySet()) {
		         if (entry.getValue() > bestScore && arena.getPlayers().contains(entry.getKey())) {
		        	 bestScore = entry.getValue();
		        	 bestPlayer = entry.getKey();
		         }
		    }
		    Bukkit.broadcastMessage(oitb+ "The winner of arena " + ChatColor.AQUA + arena.getName() +
		    ChatColor.GOLD + " is " + ChatColor.AQUA + bestPlayer + ChatColor.GOLD + " with a score of " +
		    ChatColor.AQUA + bestScore);
		}else{
		Bukkit.broadcastMessage(oitb+ "The winner of arena " + ChatColor.AQUA + arena.getName() +
		ChatColor.GOLD + " is " + ChatColor.AQUA + Bukkit.getPlayer(s).getName());
		}
		Bukkit.getPlayer(s).sendMessage(oitb+ "Thanks for playing, plugin made by " + ChatColor.AQUA + "Corvin7");
	    
	    // Drops the player from the game list and pmap so they can join again; the restore below
	    // matches the one in leave.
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
		Bukkit.getPlayer(s).setHealth(20.0);
	    Bukkit.getPlayer(s).setFoodLevel(20);
	            
	    Bukkit.getPlayer(s).getInventory().setContents(items.get(Bukkit.
 	    getPlayer(s).getName()));
 	    Bukkit.getPlayer(s).getInventory().setArmorContents(armour.get(Bukkit.
	    getPlayer(s).getName()));
	    
	    Bukkit.getPlayer(s).teleport(location.get(Bukkit.getPlayer(s).getName()));
	    
	    // In a lifes arena every player still listed when win runs gets the win and the tokens;
	    // with Win-Tokens at 10, a player with oitb.vip gets 20.
	    if(getArenasConfig().getString("Arenas." + 
	    arena.getName() + ".type").equalsIgnoreCase("lifes")) {
	    
	    getPlayersConfig().set("Players." + Bukkit.getPlayer(s).getName() + ".Wins", 
        getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".Wins") + 1);
	    
	    if(Bukkit.getPlayer(s).hasPermission("oitb.vip"))
        getPlayersConfig().set("Players." + Bukkit.getPlayer(s).getName() + ".Tokens", getPlayersConfig().getInt("Players." + 
  	    Bukkit.getPlayer(s).getName() + ".Tokens") + getConfig().getInt("Win-Tokens") * 2);
	    else
  	    getPlayersConfig().set("Players." + Bukkit.getPlayer(s).getName() + ".Tokens", getPlayersConfig().getInt("Players." + 
  	    Bukkit.getPlayer(s).getName() + ".Tokens") + getConfig().getInt("Win-Tokens"));
	    
  	    savePlayersConfig();
	           
  	    if(Bukkit.getPlayer(s).hasPermission("oitb.vip"))
	    Bukkit.getPlayer(s).sendMessage(oitb+ "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") * 2 + 
	    ChatColor.GOLD + " Tokens For winning (x2)!");
  	    else
  	    Bukkit.getPlayer(s).sendMessage(oitb+ "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") + 
  	    ChatColor.GOLD + " Tokens For winning!");
  	    
	    } else if(!bestPlayer.isEmpty()) {
	    	
	    // In a kills arena the reward goes to the top scorer found above, looked up online by
	    // name.
	    Player winner = Bukkit.getPlayer(bestPlayer);
	    	
	    getPlayersConfig().set("Players." + bestPlayer + ".Wins", 
        getPlayersConfig().getInt("Players." + bestPlayer + ".Wins") + 1);
	    
	    if(winner.hasPermission("oitb.vip"))
        getPlayersConfig().set("Players." + winner.getName() + ".Tokens", getPlayersConfig().getInt("Players." + 
  	    winner.getName() + ".Tokens") + getConfig().getInt("Win-Tokens") * 2);
	    else
  	    getPlayersConfig().set("Players." + winner.getName() + ".Tokens", getPlayersConfig().getInt("Players." + 
  	    winner.getName() + ".Tokens") + getConfig().getInt("Win-Tokens"));
	    
  	    savePlayersConfig();
	           
  	    if(winner.hasPermission("oitb.vip"))
  	    winner.sendMessage(oitb+ "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") * 2 + 
	    ChatColor.GOLD + " Tokens For winning (x2)!");
  	    else
  	    winner.sendMessage(oitb+ "You have earned " + ChatColor.AQUA + getConfig().getInt("Win-Tokens") + 
  	    ChatColor.GOLD + " Tokens For winning!");
  	    	
	    }
	    
		// The arena sidebar is replaced and the match counters dropped for the player being
		// restored.
		ScoreboardManager manager = Bukkit.getScoreboardManager();
		Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
					    
		killstreak.remove(Bukkit.getPlayer(s).getName());
		deathscounter.remove(Bukkit.getPlayer(s).getName());
		killscounter.remove(Bukkit.getPlayer(s).getName());
		
		savePlayersConfig();
			
		}
		// The list is cleared only after the loop, since clearing it while iterating over it would
		// break the iteration.
		arena.getPlayers().clear();
	      }
	      
	      @SuppressWarnings("deprecation")
		private void updateScoreboard(String arenaName){
                Arena arena = getArena(arenaName);
	            
	            for(String players : arena.getPlayers()){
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
			    
	            Tokens.setScore(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + 
	            ".Tokens"));
			    
	            // Missing counters are stored as 0 before they are read, so the unboxing in
	            // setScore never meets null.
	            if(!killscounter.containsKey(Bukkit.getPlayer(players).getName()))
                killscounter.put(Bukkit.getPlayer(players).getName(), 0);
			    Kills.setScore(killscounter.get(Bukkit.getPlayer(players).getName()));
			   
			    if(!deathscounter.containsKey(Bukkit.getPlayer(players).getName()))
			    deathscounter.put(Bukkit.getPlayer(players).getName(), 0);
			    Death.setScore(deathscounter.get(Bukkit.getPlayer(players).getName()));
			    
			    // Tokens and Wins come from players.yml, while kills, deaths and streak come from
			    // the in-memory counters for this match.
			    Wins.setScore(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + 
		        ".Wins"));
			    
			    if(!killstreak.containsKey(Bukkit.getPlayer(players).getName()))
		        killstreak.put(Bukkit.getPlayer(players).getName(), 0);
			    Killstreak.setScore(killstreak.get(Bukkit.getPlayer(players).getName()));
			    
				Bukkit.getPlayer(players).setScoreboard(board);
	            }
	      }
	      
	      /**
	       * Counts the match down once a second and ends it at zero. The task is started only if
	       * the arena exists.
	       */
	      public void startEndTimer(String arenaName) {
	        if(getArena(arenaName) != null){	
	    	Arena arena = getArena(arenaName);
			new BukkitRunnable() {
					
				// endTimer is this task's own countdown, seeded from the arena's configured match
				// length.
				int endTimer = getArenasConfig().getInt("Arenas." + arena.getName() + 		
			    ".endTimer");
					
				@Override
				public void run() { 
				        	// Announces on the first run and at 240, 180, 120, 60, 15, 10 and 5
				        	// down to 1 seconds left.
				        	if(endTimer == getArenasConfig().getInt("Arenas." + arena.getName() + 
				        	".endTimer") || endTimer == 240 ||
							endTimer == 180 || endTimer == 120 ||
							endTimer == 60 || endTimer == 15 ||  
				            endTimer == 10 ||  endTimer == 5 || 
				            endTimer == 4 || endTimer == 3 ||
			                endTimer == 2 || endTimer == 1 ){
					        	for(String s : arena.getPlayers()){
					            Bukkit.getPlayer(s).sendMessage(oitb+ "Game ending in " + ChatColor.AQUA + endTimer +
						        " " + ChatColor.GOLD + "seconds!");
								Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(), Sound.LEVEL_UP, 5f, 5f);
								}
					}
										
            // The zero check comes before the decrement. With endTimer 300, the value reaches 0 on
            // the run 300 seconds after the first, and endArena then puts every player back.
            if(endTimer == 0){
		        endArena(arena.getName());
		        updateSigns();
			    cancel();
			}
			
			// win, endArena and stop all clear inGame, and this task notices on its next run,
			// resets its count and cancels.
			if(arena.isInGame())
		    endTimer--;
		    else{
			endTimer = getArenasConfig().getInt("Arenas." + arena.getName() + ".endTimer");
			cancel();
			}
		}

	    }.runTaskTimer(this, 0, 20);
	   }
	        }
	      
	  /**
	   * Starts the match. isStarting is cleared and inGame set before the signs are refreshed, so
	   * they show In-Game, and a countdown still running sees inGame and cancels.
	   */
	  public void startArena(final String arenaName) {
		  Arena arena = getArena(arenaName);
	      if(arena != null){
	      arena.setStarting(false);
	      arena.setInGame(true);
	      
	      updateSigns();
	      
         // Each player leaves the lobby list, then gets a random spawn, the scoreboard and a kit.
         for (String s : arena.getPlayers()) {lobby.remove(Bukkit.getPlayer(s).getName());
         Bukkit.getPlayer(s).sendMessage(oitb+ "Game started!");
         Bukkit.getPlayer(s).playSound(Bukkit.getPlayer(s).getLocation(),
         Sound.ENDERDRAGON_DEATH, 100f, 100f);

         // Each player gets their own draw, so two players can land on the same spawn.
         Random rand = new Random();
         // Spawn keys are numbered from 1 by addspawn, but nextInt(count + 1) draws from 0 to
         // count. With 3 spawns, nextInt(4) gives 0 to 3, and a draw of 0 names no section. The
         // check below redraws until the drawn key has a section.
         int spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().
         toLowerCase() + ".spawnpoints").getKeys(false).size() + 1);
         while(getArenasConfig().getConfigurationSection("Arenas." + arena.getName() + ".spawnpoints."
    	 + spawn) == null)
         spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().
    	 toLowerCase() + ".spawnpoints").getKeys(false).size() + 1);
    	 if(getArenasConfig().getConfigurationSection("Arenas." + arena.getName() + ".spawnpoints."
    	 + spawn) == null)
    	 spawn = rand.nextInt(getArenasConfig().getConfigurationSection("Arenas." + arena.getName().
    	 toLowerCase() + ".spawnpoints").getKeys(false).size() + 1);
         
         // Spawn points are whole block coordinates, so each player is placed at the block's
         // corner.
         int x = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + 
         spawn + ".x");
         int y = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + 
         spawn +".y");
         int z = getArenasConfig().getInt("Arenas." + arena.getName().toLowerCase() + ".spawnpoints." + 
         spawn + ".z");
         
         // Spawn points store no world; the arena lobby's world is used for every one of them.
         Bukkit.getPlayer(s).teleport(new Location(Bukkit.getServer().getWorld(
         getArenasConfig().getString("Arenas." + arena.getName() + ".lobby.world")),x, y, z));
         
         // Rebuilds the sidebar for the whole arena on each pass, so every player has one by the
         // end of the loop.
         updateScoreboard(arena.getName());
    	 
         Bukkit.getPlayer(s).getInventory().clear();
    	 Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.BOW), ChatColor.AQUA + "Beast Bow"));
                
    	 // The sword follows the upgrade tier: 0 wood, 1 gold, 2 stone.
    	 if(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword") == 0)
         Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.WOOD_SWORD), ChatColor.AQUA + "Owned"));
		 
    	 if(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword") == 1)
         Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.GOLD_SWORD), ChatColor.AQUA + "Owned+"));
    	 
    	 if(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".sword") == 2)
         Bukkit.getPlayer(s).getInventory().addItem(setName(new ItemStack(Material.STONE_SWORD), ChatColor.AQUA + "Owned++"));
    	 
         // Every player gets one arrow, and the arrows upgrade adds a second: a flag of 1 gives 2.
         if(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".arrows") == 1)
         Bukkit.getPlayer(s).getInventory().addItem(new ItemStack(Material.ARROW, 1));
		 Bukkit.getPlayer(s).getInventory().addItem(new ItemStack(Material.ARROW, 1));
       
         // Chestplate flag 0 gives leather, 1 gives gold.
         if(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".chestplate") == 0)
         Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
     
         if(getPlayersConfig().getInt("Players." + Bukkit.getPlayer(s).getName() + ".chestplate") == 1)
         Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.GOLD_CHESTPLATE));
    	 
    	 // Hotbar slot 7 gets the shop emerald and slot 8 the rules book, whatever the earlier
    	 // addItem calls filled.
    	 Bukkit.getPlayer(s).getInventory().setItem(7, setName(new ItemStack(Material.EMERALD), ChatColor.AQUA + "Shop"));
    	 
    	 ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		 BookMeta bm = (BookMeta) book.getItemMeta();
		 bm.addPage(new String[] 
		 {ChatColor.DARK_RED + "" + ChatColor.BOLD + "  OneInTheBattle  \n \n" + 
          ChatColor.DARK_BLUE + "Game Objective: \n" + ChatColor.BLACK + 
          "OneInTheBattle is a fun pvp game inspired from Blackops 1/2, its a " + 
          "free for all! you get the ability to insta kill others using bow or you " + 
          "can fight with sword \n " + ChatColor.DARK_RED + "Turn The Page Over!"});
			
		 bm.addPage(new String[] 
		 {ChatColor.DARK_BLUE + "Bow: \n " + ChatColor.BLACK + "The bow in the game does a huge " + 
			"damage! it insta kills any one with 1 shot!, if you missed then your arrow is gone, " + 
			"if you got a shot, you get the arrow back! \n " + ChatColor.DARK_RED + 
			"Turn The Page Over!"});
			
		 bm.addPage(new String[] 
		 {ChatColor.DARK_BLUE + "Tokens: \n " + ChatColor.BLACK + 
	      "Tokens can be earned by killing players, tokens are very helpful unlocking new " + 
		  "upgrades that will improve your gameplay, to check your tokens use /oitb stats \n " + 
	      "and to spend them use /oitb shop \n " + ChatColor.DARK_RED + "Turn The Page Over!"});
  		
	     bm.addPage(new String[] {ChatColor.DARK_BLUE + "Info: \n \n" + ChatColor.BLACK + 
	     "Plugin made by: " + ChatColor.DARK_RED + " Corvin7 \n \n" + ChatColor.DARK_BLUE + 
	     "Description: \n" + ChatColor.BLACK + "Amazing pvp plugin with very great features, its "
	     + "one of the best OneInTheChamber plugins out there! very great multi arenas support"
	     + " and tokens system!"});
	  
   	     bm.setAuthor(ChatColor.AQUA + "Corvin7");
		 bm.setTitle(ChatColor.BOLD + "OneInTheBattle");
		 book.setItemMeta(bm);
    	    
		 Bukkit.getPlayer(s).getInventory().setItem(8,book);
    	    
         }
         
         // One end timer for the whole arena, started after every player has been set up.
         startEndTimer(arena.getName());
         
         updateSigns();
	      }
	  }

      /**
       * Ends a match with no winner or rewards. The name is lower-cased first, so callers may pass
       * it in any case.
       */
      public void endArena(String arenaName) {
    	Arena arena = getArena(arenaName.toLowerCase());
		if(arena != null) {
		// Clearing inGame stops the end timer and any countdown on their next run.
		arena.setInGame(false);
			
		for(String s : arena.getPlayers()) {
	    Bukkit.getPlayer(s).sendMessage(oitb+ "Game has ended!");
	    Bukkit.getPlayer(s).sendMessage(oitb+ "Thanks for playing, plugin made by " + ChatColor.AQUA + "Corvin7");
	            
	    game.remove(Bukkit.getPlayer(s).getName());
		pmap.remove(Bukkit.getPlayer(s).getName());
		death.remove(Bukkit.getPlayer(s).getName());

		Bukkit.getPlayer(s).getInventory().clear();
    	Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
    	Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
    	Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
		Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
		
	    Bukkit.getPlayer(s).sendMessage(oitb + "You have left the game!");
		Bukkit.getPlayer(s).setHealth(20.0);
	    Bukkit.getPlayer(s).setFoodLevel(20);
	            
	    // Saved inventory, armour and location are written back after the slots are emptied, as in
	    // leave.
	    Bukkit.getPlayer(s).getInventory().setContents(items.get(Bukkit.
 	    getPlayer(s).getName()));
 	    Bukkit.getPlayer(s).getInventory().setArmorContents(armour.get(Bukkit.
	    getPlayer(s).getName()));
	    
	    Bukkit.getPlayer(s).teleport(location.get(Bukkit.getPlayer(s).getName()));
	        
    	ScoreboardManager manager = Bukkit.getScoreboardManager();
    	Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
    	killstreak.remove(Bukkit.getPlayer(s).getName());
		killscounter.remove(Bukkit.getPlayer(s).getName());
		deathscounter.remove(Bukkit.getPlayer(s).getName());
		
		killscounter.remove(Bukkit.getPlayer(s).getName());
		
		savePlayersConfig();
		 
			}
		// Emptied after the loop, because the loop iterates over this same list.
		arena.getPlayers().clear();
		updateSigns();
	    }
	 }
      
      /**
       * Runs only when the player has no entry under Players at all; it then writes all nine
       * fields as 0 and saves at once.
       */
      public void checkIsSet(Player p) {
    	  if(!(getPlayersConfig().contains("Players." + p.getName()))) {
    			getPlayersConfig().set("Players." + p.getName() + ".Tokens", 0);
    			getPlayersConfig().set("Players." + p.getName() + ".Kills", 0);
    			getPlayersConfig().set("Players." + p.getName() + ".Death", 0);
    			getPlayersConfig().set("Players." + p.getName() + ".Wins",0);
    			getPlayersConfig().set("Players." + p.getName() + ".sword",0);
    			getPlayersConfig().set("Players." + p.getName() + ".chestplate",0);
    			getPlayersConfig().set("Players." + p.getName() + ".arrows",0);
    			getPlayersConfig().set("Players." + p.getName() + ".healonkill",0);
    			getPlayersConfig().set("Players." + p.getName() + ".bomber",0);
    			savePlayersConfig();
    		}
    	}
      
      /**
       * Buys one upgrade by flag name. configname is the players.yml flag, name is the text shown,
       * and configpricegetter is the config.yml price key.
       */
      public void checkBuy(Player p, String configname ,String name, String configpricegetter) {
    	  // The two tests together mean the player has fewer tokens than the price: at price 50,
    	  // 49 is refused and 50 is allowed, which leaves 0.
    	  if ((getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") <= getConfig().getInt(configpricegetter))
      		 && getPlayersConfig().getInt("Players." + p.getName() + 
      		 ".Tokens") != getConfig().getInt(configpricegetter)){
            p.sendMessage(oitb+ "Not Enough Tokens!");
            } else 
        if (getPlayersConfig().getInt("Players." + p.getName() + 
          "." + configname) == 0){
        	// The flag goes from 0 to 1 and the price is deducted; a flag that is already non-zero
        	// gets the already-purchased message.
        	getPlayersConfig().set("Players." + p.getName() + "." 
          + configname, 1);
          getPlayersConfig().set("Players." + p.getName() + ".Tokens", 
          getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") 
          - getConfig().getInt(configpricegetter));
          savePlayersConfig();
          p.closeInventory();
          p.sendMessage(oitb+ "You Have purchased The " + name + 
          " Upgrade!");
          p.sendMessage(oitb+ "You Have Lost " + getConfig().getInt(configpricegetter) + 
          " For buying the " + name + " Upgrade! You now have " + getPlayersConfig().getInt("Players." + p.getName() + ".Tokens"));
          // The sidebar is refreshed whenever the buyer has an arena, whether they are in the
          // lobby or playing.
          Arena arena = getArena(pmap.get(p.getName()));
		  if (arena != null){
	      updateScoreboard(arena.getName());
		  }
        }else{
        p.sendMessage(oitb+ "You Already Have Purchased This Upgrade!");
        }
    }
      
      public void updateSigns(){
    	  try{
    	  for(String signs : getSignsConfig().getConfigurationSection(
    	  "Signs").getKeys(false)) {
    		if(getSignsConfig().contains("Signs." + signs)){  	
    	    // An unknown world or a missing Signs section throws here, and the catch below reports
    	    // it as no signs to update.
    	    Block b = Bukkit.getWorld(getSignsConfig().getString("Signs." + 
    	    signs + ".world")).getBlockAt(getSignsConfig().getInt("Signs." + 
    	    signs + ".x"), getSignsConfig().getInt("Signs." + signs + ".y"), 
    	    getSignsConfig().getInt("Signs." + signs + ".z"));
    	    	
    	    if(b.getState() instanceof Sign) {
    			
    	    Sign s = (Sign) b.getState(); 
    	    Arena arena = getArena(signs);
    	    // A sign whose arena has no object keeps its entry and is left unchanged.
    	    if(arena != null){
    	    if(arena.isInGame())
    	    s.setLine(2, ChatColor.RED + "In-Game");
    	    else
    	    s.setLine(2, ChatColor.GREEN + "Join-able");
    	    
    	    s.setLine(3, String.valueOf(arena.getPlayers().size()) + "/"
    	    + getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers"));
    	    s.update();
	        }
    	    }else{
                // The entry is removed when the block is no longer a sign, so broken signs stop
                // being checked.
                getSignsConfig().set("Signs." + signs, null);
    		    saveSignsConfig();
    		   }
    		}
    		}
    	  }catch(Exception e){
    	     logger.info("[OneInTheBattle] Couldn't find any sign to update!");
    	    }
      }

}
