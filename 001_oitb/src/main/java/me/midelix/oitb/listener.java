/*
 * Enforces the One In The Battle match rules on a Bukkit server by reacting to player, block,
 * entity and inventory events. A player counts as in a match while their name is in plugin.game
 * and as waiting while it is in plugin.lobby. Most handlers only cancel an action for in-match
 * players. The death handlers keep shared state current: kills, deaths, killstreaks and lives in
 * the plugin's in-memory maps, and Tokens, Kills, Wins and Death in the players config, which is
 * saved after changes. They refresh each player's sidebar through updateScoreboard, respawn
 * players with a kit, and end "kills" arenas once someone reaches Kills-To-Win.
 */
package me.midelix.oitb;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;

/**
 * Every handler identifies players by name against the plugin's shared collections rather than by
 * player object.
 */
public class listener implements Listener {
	/**
	 * Prefix for every chat message sent from this class; its trailing gold code colours the text
	 * that follows it.
	 */
	String oitb =(ChatColor.DARK_AQUA + "[OITB] " + ChatColor.GOLD);
	String noperm = (oitb + "You dont have permission to do this!");

	/**
	 * Supplies the configs, the arenas and all the per-player maps that these handlers read and
	 * write directly.
	 */
	private main plugin;

	public listener(main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Changes the display name on the given stack itself and returns that same stack, so it can be
	 * used inline inside addItem and setItem calls.
	 */
	public ItemStack setName(ItemStack is, String name) {
		ItemMeta m = is.getItemMeta();
		m.setDisplayName(name);
		is.setItemMeta(m);
		return is;
	}

	//Update the Arena Scoreboard(Sidebar)
	private void updateScoreboard(String arenaName){
		// Precondition: the name must resolve to an arena, and every name in its player list must
		// belong to an online player, because Bukkit.getPlayer is dereferenced without a check.
		Arena arena = plugin.getArena(arenaName);
		for (String players: arena.getPlayers()){
			ScoreboardManager manager = Bukkit.getScoreboardManager();
			// Each player gets a new scoreboard of their own, so the sidebar shows only that
			// player's stats, and the "dummy" criterion means values change only through setScore
			// here.
			Scoreboard board = manager.getNewScoreboard();
			Objective objective = board.registerNewObjective("OITB", "dummy");
			objective.setDisplaySlot(DisplaySlot.SIDEBAR);
			objective.setDisplayName(ChatColor.DARK_AQUA + "OITB");
			// Sidebar rows are keyed by offline-player entries named with the coloured labels, so
			// the label appears on the left and the value on the right.
			Score Tokens = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Tokens:"));
			Score Death = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Death:"));
			Score Kills = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Kills:"));
			Score Wins = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Wins:"));
			Score Killstreak = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Killstreak:"));
			// Tokens and Wins come from the saved players config, while kills, deaths and
			// killstreak come from in-memory maps that only last for the match.
			Tokens.setScore(plugin.getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + ".Tokens"));
			// A player with no kills entry gets 0 here, so this method also seeds the map, and
			// onPlayerKill later finds the key and increments it; the deaths and killstreak maps
			// are seeded the same way.
			if (!plugin.killscounter.containsKey(Bukkit.getPlayer(players).getName())) {
				plugin.killscounter.put(Bukkit.getPlayer(players).getName(), 0);
			}   
			Kills.setScore(plugin.killscounter.get(Bukkit.getPlayer(players).getName()));
			if (!plugin.deathscounter.containsKey(Bukkit.getPlayer(players).getName())) {
				plugin.deathscounter.put(Bukkit.getPlayer(players).getName(), 0);
			}   
			Death.setScore(plugin.deathscounter.get(Bukkit.getPlayer(players).getName()));
			Wins.setScore(plugin.getPlayersConfig().getInt("Players." + Bukkit.getPlayer(players).getName() + ".Wins"));
			if (!plugin.killstreak.containsKey(Bukkit.getPlayer(players).getName())){
				plugin.killstreak.put(Bukkit.getPlayer(players).getName(), 0);
			}
			Killstreak.setScore(plugin.killstreak.get(Bukkit.getPlayer(players).getName()));
			// With leveling enabled, a sixth row shows the value from plugin.getNextExp for that
			// player.
			if (plugin.getConfig().getBoolean("Leveling-Up-Enabled")){
				Score Exp = objective.getScore(Bukkit.getOfflinePlayer(ChatColor.AQUA + "Next level:"));
				Exp.setScore(plugin.getNextExp(Bukkit.getPlayer(players)));
			}
			// Replacing the whole board on every call is how the sidebar refreshes; it runs after
			// kills and deaths.
			Bukkit.getPlayer(players).setScoreboard(board);
		}
	}

	//Disable Block breaking in game
	@EventHandler
	public void onPlayerBreakBlock(BlockBreakEvent e) {
		Player p = e.getPlayer();
		Block b = e.getBlock();

		// A cancelled break leaves the sign standing, so the sign check below is skipped and the
		// join sign keeps its config entry.
		if (plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
		if (b.getState() instanceof Sign && !e.isCancelled()) {
			Sign s = (Sign) b.getState();
			// Only signs whose first line is the coloured tag that onPlayerSignCreate writes are
			// handled; on a join sign the second line is the arena name, lowercased here to form
			// the Signs key it was saved under.
			if (s.getLine(0).equalsIgnoreCase(ChatColor.DARK_AQUA + "[OITB]")) {
				if (plugin.getSignsConfig().contains("Signs." + s.getLine(1).toLowerCase())) {
					p.sendMessage(oitb + "You have removed the join sign!");
					plugin.getSignsConfig().set("Signs." + s.getLine(1).toLowerCase(), null);
					plugin.saveSignsConfig();
				}
			}
		}
	}

	//Disable Blocks placing in game
	@EventHandler
	public void onPlayerPlaceBlock(BlockPlaceEvent e) {
		Player p = e.getPlayer();

		if (plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
	}

	//Disable Fall damage
	@EventHandler
	public void onEntityDamageEvent(EntityDamageEvent e) {
		if (e.getCause() == EntityDamageEvent.DamageCause.FALL) {
			if (e.getEntity() instanceof Player) {
				Player p = (Player) e.getEntity();
				if ((plugin.game.contains(p.getName())) || (plugin.lobby.contains(p.getName()))){
					// Falls are cancelled for players in a match or in the lobby only when
					// No-Falldamage, read as text, equals "true" in any letter case.
					if(plugin.getConfig().getString("No-Falldamage").equalsIgnoreCase("true")){
						e.setCancelled(true);
					}
				}
			}
		}
	}

	//disable damage in lobby room
	@EventHandler
	public void onPlayerHitinLobby(EntityDamageEvent e) {
		Entity p = e.getEntity();

		// The hit itself is not cancelled; setting 50 no-damage ticks (2.5 seconds at 20 ticks per
		// second) makes the lobby player immune to further hits for that time.
		if ((p instanceof Player) && (plugin.lobby.contains(((Player)p).getName()))){
			((Player)p).setNoDamageTicks(50);
		}
	}

	//Disable hunger changing in game
	@EventHandler
	public void onPlayerFoodChange(FoodLevelChangeEvent e) {
		Player p = (Player) e.getEntity();

		// Hunger never changes while in a match, so players need no food.
		if (plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
	}

	//if player is in game remove him when he join to the server
	@EventHandler
	public void onPlayerJoinTheServer(PlayerJoinEvent event){
		Player player = event.getPlayer();

		// If the name is still in plugin.game when the player joins, the plugin's own leave
		// command is run as that player to take them out of the match.
		if (plugin.game.contains(player.getName())){
			player.performCommand("oitb leave");
		}
	}

	//if player is in game remove him when he left the server
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		Player player = event.getPlayer();

		// A player who leaves the server mid-match runs the same leave command first, so the match
		// state drops their name.
		if (plugin.game.contains(player.getName())){
			player.performCommand("oitb leave");
		}
	}
	
	/**
	 * Base command names that are never blocked in a match; they are lowercase because the typed
	 * command is lowercased before comparison.
	 */
	private List<String> unblock = Arrays.asList("oitb", "oneinthebattle");

	//OneInTheBattle Command whitelist(only allow OneInTheBattle commands to be used while playing
	//You can add allowed commands in Config.yml Allowed-Commands-Whitelist
	@EventHandler
	public void blockCommand(PlayerCommandPreprocessEvent evt){
		Player player = evt.getPlayer();
		String command = evt.getMessage();
		// Example: "/Spawn home" splits to "/Spawn", loses its slash to "Spawn" and is then
		// compared as "spawn"; replace removes every slash, not only the leading one.
		String[] splitcommand = command.split(" ");
		command = splitcommand[0];
		command = command.replace("/", "");
		// Whitelist entries are compared against the lowercased command as they are written, so an
		// entry containing capitals never matches.
		List<String> allowed = plugin.getConfig().getStringList("Allowed-Commands-Whitelist");
		// Operators skip the whitelist; for everyone else it applies only while their name is in
		// plugin.game.
		if (!player.isOp()) {
			if (plugin.game.contains(player.getName())) {
				if (!unblock.contains(command.toLowerCase()) && (!allowed.contains(command.toLowerCase()))) {
					evt.setCancelled(true);
					player.sendMessage(oitb + "You cant use none OneInTheBattle commands In-Game!");
				} 
			}
		}
	}

	//Disable picking up items while playing the game
	@EventHandler
	public void onPlayerPickUpItems(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();

		if (plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
	}

	//Disable dropping items while playing the game
	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent e) {
		Player p = e.getPlayer();

		if (plugin.game.contains(p.getName())) {
			e.setCancelled(true);
			p.sendMessage(oitb + "You cant drop items in game!");
		}
	}

	//Show the player Rank when he chat in game
	@EventHandler
	public void onPlayerChat(PlayerChatEvent e) {
		Player p = e.getPlayer();

		// The format is rewritten only for in-match players when Display-Ranks-InChat is true.
		if ((plugin.game.contains(p.getName())) && (plugin.getConfig().getBoolean("Display-Ranks-InChat"))) {
			// The format is "<", then Ranks-Prefix with %rank% replaced and & turned into the
			// colour-code sign, then the display name, "> " and %2$s, which the event fills with
			// the message. For example, the prefix "&7[%rank%] " with rank Gold gives "<§7[Gold]
			// Name> hello".
			e.setFormat("<"+plugin.getConfig().getString("Ranks-Prefix").replace("%rank%", plugin.getRank(p)).replaceAll("&", "§")+p.getDisplayName()+"> %2$s");
		}
	}

	//When player is creating a OneInTheBattleSign!
	@EventHandler
	public void onPlayerSignCreate(SignChangeEvent s) {
		Player p = s.getPlayer();

		if (s.getLine(0).equalsIgnoreCase("[OITB]")) {
			if (p.hasPermission("oitb.setsigns")) {
				// The second line must be one of four keywords in any case; anything else turns
				// the sign into an "Incorrect" marker and stops.
				if (!s.getLine(1).equalsIgnoreCase("shop") && !s.getLine(1).equalsIgnoreCase("stats")
						&& !s.getLine(1).equalsIgnoreCase("join") && !s.getLine(1).equalsIgnoreCase("leave")) {
					s.setLine(0, ChatColor.DARK_AQUA + "[OITB]");
					s.setLine(1, ChatColor.DARK_RED + "Incorrect");
					s.setLine(2, " ");
					s.setLine(3, " ");
					p.sendMessage(oitb + "Incorrect usage! please specify join/leave/stats/shop");
					return;
				}  
				if (s.getLine(1).equalsIgnoreCase("leave") || s.getLine(1).equalsIgnoreCase("stats") || s.getLine(1).equalsIgnoreCase("shop")) {
					s.setLine(0, ChatColor.DARK_AQUA + "[OITB]");
					// The keyword is stored as aqua plus lowercase, the exact form that
					// onPlayerUseSigns compares against.
					s.setLine(1, ChatColor.AQUA + s.getLine(1).toLowerCase());
					p.sendMessage(oitb + "You have created a " + ChatColor.AQUA + s.getLine(1) + ChatColor.GOLD + " sign!");
				}
				if (s.getLine(1).equalsIgnoreCase("join")) {
					// A join sign needs an arena name on its third line (index 2).
					if (s.getLine(2).isEmpty()) {
						s.setLine(0, ChatColor.DARK_AQUA + "[OITB]");
						s.setLine(1, ChatColor.AQUA + "join");
						s.setLine(2, ChatColor.DARK_RED + "Incorrect");
						p.sendMessage(oitb + "Incorrect arena name! please use /oitb list to show a list of arena names that you can use");
						return;
					} 
					if (s.getLine(1).equalsIgnoreCase("join")) {
						// After plugin.updateSigns runs, an existing Signs entry for this arena
						// rejects the new sign, so each arena keeps at most one join sign.
						plugin.updateSigns();
						if (plugin.getSignsConfig().contains("Signs." + s.getLine(2).toLowerCase())) {
							p.sendMessage(oitb + "You may only have 1 join sign per arena");
							s.setLine(0, ChatColor.DARK_AQUA + "[OITB]");
							s.setLine(1, ChatColor.AQUA + "join");
							s.setLine(2, ChatColor.DARK_RED + "Incorrect");
							s.setLine(3, " ");
							return;
						}
					}
					if (plugin.getArenasConfig().contains("Arenas." + s.getLine(2).toLowerCase())) {
						Arena arena = plugin.getArena(s.getLine(2).toLowerCase());
						s.setLine(0, ChatColor.DARK_AQUA + "[OITB]");
						s.setLine(1, s.getLine(2).toLowerCase());
						if (!arena.isInGame()){
							s.setLine(2, ChatColor.GREEN + "Join-able");
						} else {
						s.setLine(2, ChatColor.RED + "In-Game");
						}
						// The last line shows current and maximum players, for example "2/8" with
						// two players and maxPlayers 8.
						s.setLine(3, String.valueOf(arena.getPlayers().size()) + "/" + plugin.getArenasConfig().getInt("Arenas." + arena.getName() + ".maxPlayers"));
						p.sendMessage(oitb + "Arena " + ChatColor.AQUA + s.getLine(1) + ChatColor.GOLD + " join sign have been created!");
						// The sign's world and block coordinates are stored under Signs.<arena>
						// and saved to disk at once.
						plugin.getSignsConfig().set("Signs." + s.getLine(1) + ".world", s.getBlock().getWorld().getName());
						plugin.getSignsConfig().set("Signs." + s.getLine(1) + ".x", s.getBlock().getLocation().getX());
						plugin.getSignsConfig().set("Signs." + s.getLine(1) + ".y", s.getBlock().getLocation().getY());
						plugin.getSignsConfig().set("Signs." + s.getLine(1) + ".z", s.getBlock().getLocation().getZ());
						plugin.saveSignsConfig();
					} else {
						s.setLine(0, ChatColor.DARK_AQUA + "[OITB]");
						s.setLine(1, ChatColor.AQUA + "join");
						s.setLine(2, ChatColor.DARK_RED + "Incorrect");
						p.sendMessage(oitb + "Incorrect arena name! please use /oitb list to show a list of arena names that you can use");
					}
				}
			} else {
				// Without oitb.setsigns the sign loses its tag and shows "No Permission!", so it
				// is never treated as a plugin sign.
				p.sendMessage(noperm);
				s.setLine(0, ChatColor.DARK_RED + "No Permission!");
				s.setLine(1, " ");
				s.setLine(2, " ");
				s.setLine(3, " ");
			}
		}
	}

	//When player use main OneInTheBattle signs(join,leave,stats,shop)
	@EventHandler
	public void onPlayerUseSigns(PlayerInteractEvent e) {
		final Player p = e.getPlayer();

		// Only right-clicks on blocks reach getClickedBlock, which is set for that action; the &&
		// stops it being read for other actions.
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && (e.getClickedBlock().getState() instanceof Sign)) {
			Sign s = (Sign) e.getClickedBlock().getState();

			if (s.getLine(0).equalsIgnoreCase(ChatColor.DARK_AQUA + "[OITB]")) {
				if (s.getLine(1).equalsIgnoreCase(ChatColor.AQUA + "leave")) {
					if (!plugin.game.contains(p.getName())) {
						p.sendMessage(oitb + "You are not in a game!");
					} else {
						// The inventory is cleared at once, and the leave command and an inventory
						// resync run two ticks later on the main thread.
						p.getInventory().clear();
						plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							@Override
							public void run() {
								p.performCommand("oitb leave");
								p.updateInventory();
							}
						}, 2L);
					}
					// Each keyword branch returns, so a keyword sign is never also read as an
					// arena name.
					return;
				}
				if (s.getLine(1).equalsIgnoreCase(ChatColor.AQUA + "stats")) {
					e.getPlayer().performCommand("oitb stats");
					return;
				}
				if (s.getLine(1).equalsIgnoreCase(ChatColor.AQUA + "shop")) {
					e.getPlayer().performCommand("oitb shop");
					e.getPlayer().playSound(p.getLocation(),
							Sound.LEVEL_UP, 5, 5);
					return;
				}
				if (s.getLine(1)!= (ChatColor.AQUA + s.getLine(1))) {

					// What remains is a join sign whose second line is the bare arena name: it is
					// looked up lowercased and passed to the join command as written.
					if (plugin.getArenasConfig().contains("Arenas." + s.getLine(1).toLowerCase())) {
						p.performCommand("oitb join " + s.getLine(1));
						p.updateInventory();
					} else {
						p.sendMessage(oitb + "Couldn't find that arena!");
					}
				}
			}
		}
	}

	//Damage arrows in game
	@EventHandler
	public void onDamageArrow(EntityDamageByEntityEvent e) {
		if (e.getEntity() instanceof Player && e.getDamager() instanceof Arrow) {
			Arrow arrow = (Arrow) e.getDamager();
			if (arrow.getShooter() instanceof Player) {
				Player killer = (Player) arrow.getShooter();
				Player p = (Player) e.getEntity();
				// An arrow hit between two players who are both in a match has its damage set to
				// 100, well above a player's default 20 health, so one arrow kills; arrows from
				// shooters that are not players are ignored.
				if ((plugin.game.contains(p.getName())) && (plugin.game.contains(killer.getName()))){
					e.setDamage(100);
	
				}
			}
		}
	}

	//on Player Kill
	@EventHandler
	public void onPlayerKill(final PlayerDeathEvent e) {
		// This and onPlayerDeath both handle PlayerDeathEvent; this one returns unless a player
		// did the killing, and it hands out the kill rewards.
		if (!(e.getEntity().getKiller() instanceof Player)) return;
		final Player p = e.getEntity();
		final Player killer = p.getKiller();
		// pmap maps a player's name to their arena name, and the arena is resolved from it before
		// the in-match check.
		final Arena arena = plugin.getArena(plugin.pmap.get(p.getName()));


		if ((plugin.game.contains(p.getName())) && (plugin.game.contains(killer.getName()) && killer.getName() != p.getName())) { 
			// Holders of oitb.vip get double tokens: with On-PlayerKill at 10, a VIP gains 20 and
			// others gain 10, while the saved Kills stat rises by 1 either way.
			if (killer.hasPermission("oitb.vip")) {
				plugin.getPlayersConfig().set("Players." + killer.getName() + ".Tokens", plugin.getPlayersConfig().getInt("Players." + killer.getName()+ ".Tokens")
						+ (plugin.getConfig().getInt("On-PlayerKill")*2));
			} else {
				plugin.getPlayersConfig().set("Players." + killer.getName() + ".Tokens", plugin.getPlayersConfig().getInt("Players." + killer.getName()+ ".Tokens")
						+ plugin.getConfig().getInt("On-PlayerKill"));
			}
			plugin.getPlayersConfig().set("Players." + killer.getName() + ".Kills", plugin.getPlayersConfig().getInt("Players." + killer.getName() + ".Kills") +1);
			// The streak starts at 1 on a first kill and is removed in onPlayerDeath, so it counts
			// kills since the killer's last death.
			if (!plugin.killstreak.containsKey(killer.getName())) {
				plugin.killstreak.put(killer.getName(), 1);
			} else {
				plugin.killstreak.put(killer.getName(), plugin.killstreak.get(killer.getName())+1);
			}
			// Every kill gives the killer one more arrow for the bow.
			ItemStack grenade = new ItemStack(Material.ARROW);
			killer.getInventory().addItem(grenade);
			// A healonkill value of 1 means the health perk is owned and restores the killer to 20
			// health.
			if (plugin.getPlayersConfig().getInt("Players." + killer.getName() + ".healonkill") == 1) {
				killer.setHealth(20);
				killer.sendMessage(oitb + ChatColor.GREEN +"Your health perk healed you!");
			}
			if (killer.hasPermission("oitb.vip")) {
				if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
					killer.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("On-PlayerKill")*2 + ChatColor.GOLD + " Tokens and " + ChatColor.AQUA + plugin.getConfig().getInt("On-PlayerKill-Exp")*2  + " Exp (x2)");
				} else {
					killer.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("On-PlayerKill")*2 + ChatColor.GOLD + " Tokens(x2)");
				}
			} else {
				if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
					killer.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("On-PlayerKill")+ ChatColor.GOLD + " Tokens and " + ChatColor.AQUA + plugin.getConfig().getInt("On-PlayerKill-Exp")+ " Exp!");
				} else {
					killer.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("On-PlayerKill")+ ChatColor.GOLD + " Tokens");
				}
			}
			plugin.savePlayersConfig();
			// This refresh runs before killscounter is incremented below, so it still shows the
			// old kill count; the second refresh after the exp step shows the new one.
			updateScoreboard(arena.getName());
			if (!plugin.killscounter.containsKey(killer.getName())) {
				plugin.killscounter.put(killer.getName(), 1);
			} else {
				plugin.killscounter.put(killer.getName(), plugin.killscounter.get(killer.getName())+1);
			}   
			// Kill totals of 5, 10, 15, 20, 25 and 30 are announced to the arena's players, except
			// in "lifes" arenas; a seventh kill, for example, stays silent.
			if (!plugin.getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")){
				if (plugin.killscounter.get(killer.getName()) == 5 ||plugin.killscounter.get(killer.getName()) == 10 ||
						plugin.killscounter.get(killer.getName()) == 15 ||plugin.killscounter.get(killer.getName()) == 20 ||
						plugin.killscounter.get(killer.getName())== 25 || plugin.killscounter.get(killer.getName()) == 30) {
					for (String s: arena.getPlayers()){
						Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + killer.getName() + ChatColor.GOLD + " got " + ChatColor.AQUA + plugin.killscounter.get(killer.getName()) + ChatColor.GOLD + " kills!");
					}
				}
			}
			// Streaks of 3, 5, 10, 20 and 30 are announced in every arena type.
			if (plugin.killstreak.get(killer.getName()) == 3 ||plugin.killstreak.get(killer.getName()) == 5 ||
					plugin.killstreak.get(killer.getName()) == 10 ||plugin.killstreak.get(killer.getName()) == 20 ||
					plugin.killstreak.get(killer.getName())== 30){
				for (String s: arena.getPlayers()){
					Bukkit.getPlayer(s).sendMessage(oitb + ChatColor.AQUA + killer.getName() + ChatColor.GOLD + " is on a killstreak of "+ ChatColor.AQUA + plugin.killstreak.get(killer.getName()));
				}
			}
			// Exp follows the same VIP doubling as tokens, and Rankup then runs for the killer.
			if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
				if (killer.hasPermission("oitb.vip")){
					plugin.addExp(killer, plugin.getConfig().getInt("On-PlayerKill-Exp")*2);

				} else {
					plugin.addExp(killer, plugin.getConfig().getInt("On-PlayerKill-Exp"));
				}
				plugin.Rankup(killer);
			}
			updateScoreboard(arena.getName());
			if (plugin.getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("kills")){
				// Only "kills" arenas end here, and only when the killer's count equals
				// Kills-To-Win exactly; with 20, the twentieth kill schedules the finish 5 ticks
				// later.
				if (plugin.killscounter.get(killer.getName())==plugin.getConfig().getInt("Kills-To-Win")){

					plugin.getServer().getScheduler()
					.scheduleSyncDelayedTask(plugin, new Runnable() {
						@Override
						public void run() {
							arena.setInGame(false);
							// The best score among this arena's players must be found before the
							// loop below removes killscounter entries. Only a strictly higher count
							// replaces the leader, so on a tie the first entry found wins.
							int bestScore = 0;
							String bestPlayer = "";
							// The leader is searched across the whole killscounter map, and only
							// entries whose player is listed in this arena are counted.
							for(Map.Entry<String, Integer> entry : plugin.killscounter.entrySet()){
								if(entry.getValue() > bestScore && arena.getPlayers().contains(entry.getKey())){
									bestScore = entry.getValue();
									bestPlayer = entry.getKey();
								}
							}
							// For each player the match state is removed from game, pmap, death,
							// deathscounter and killscounter, then health, food, inventory and
							// armour are reset.
							for (String s: arena.getPlayers()) {
								Bukkit.getPlayer(s).updateInventory();
								Bukkit.getPlayer(s).sendMessage(
										oitb + "Thanks for playing, plugin made by " + ChatColor.AQUA + "Kestrel");
								plugin.game.remove(Bukkit.getPlayer(s).getName());
								plugin.pmap.remove(Bukkit.getPlayer(s).getName());
								plugin.death.remove(Bukkit.getPlayer(s).getName());
								plugin.deathscounter.remove(Bukkit.getPlayer(s).getName());
								plugin.killscounter.remove(Bukkit.getPlayer(s).getName());
								Bukkit.getPlayer(s).sendMessage(oitb + "You have left the game!");
								Bukkit.getPlayer(s).setHealth(20);
								Bukkit.getPlayer(s).getInventory().clear();
								Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
								Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
								Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
								Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
								Bukkit.getPlayer(s).setFoodLevel(20);
								// Four ticks later the inventory is cleared again, and the
								// contents and armour kept in plugin.items and plugin.armour under
								// the player's name are put back.
								plugin.getServer().getScheduler()
								.scheduleSyncDelayedTask(plugin, new Runnable() {
									@Override
									public void run() {
										Bukkit.getPlayer(s).getInventory().clear();
										Bukkit.getPlayer(s).getInventory().setBoots(new ItemStack(Material.AIR));
										Bukkit.getPlayer(s).getInventory().setLeggings(new ItemStack(Material.AIR));
										Bukkit.getPlayer(s).getInventory().setChestplate(new ItemStack(Material.AIR));
										Bukkit.getPlayer(s).getInventory().setHelmet(new ItemStack(Material.AIR));
										Bukkit.getPlayer(s).updateInventory();

										Bukkit.getPlayer(s).getInventory().setContents(plugin.items.get(Bukkit.getPlayer(s).getName()));
										Bukkit.getPlayer(s).getInventory().setArmorContents(plugin.armour.get(Bukkit.getPlayer(s).getName()));
										Bukkit.getPlayer(s).updateInventory();
									}
								}, 4L);
								// The player returns to the location kept in plugin.location, and
								// an empty scoreboard removes the sidebar.
								Bukkit.getPlayer(s).teleport(plugin.location.get(Bukkit.getPlayer(s).getName()));
								ScoreboardManager manager = Bukkit.getScoreboardManager();
								Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
								plugin.killstreak.remove(Bukkit.getPlayer(s).getName());
								plugin.savePlayersConfig();
								// Required-Join-Gamemode must name a GameMode constant once
								// uppercased, for example "survival" becomes SURVIVAL; any
								// exception leads to a message to the player instead.
								try {
									Bukkit.getPlayer(s)
									.setGameMode(GameMode.valueOf(plugin.getConfig().getString("Required-Join-Gamemode").toUpperCase()));

								} catch (Exception e) {
									Bukkit.getPlayer(s)
									.sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");
								}
							}
							// The winner is looked up by the name found before the loop cleared
							// killscounter, and their saved Wins goes up by 1.
							Player winner = Bukkit.getPlayer(bestPlayer);;
							plugin.getPlayersConfig().set("Players." + bestPlayer + ".Wins", plugin.getPlayersConfig().getInt("Players." + bestPlayer + ".Wins") +1);

							// Win-Tokens and Win-Exp are doubled for oitb.vip; for example,
							// Win-Tokens 50 gives 100.
							if (winner.hasPermission("oitb.vip")) {
								plugin.addTokens(winner, plugin.getConfig().getInt("Win-Tokens")*2);
								if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
									plugin.addExp(winner, plugin.getConfig().getInt("Win-Exp")*2);
								}
							} else {
								plugin.addTokens(winner, plugin.getConfig().getInt("Win-Tokens"));
								if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
									plugin.addExp(winner, plugin.getConfig().getInt("Win-Exp"));
								}
							}
							plugin.savePlayersConfig();
							if (winner.hasPermission("oitb.vip")) {
								if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
									winner.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("Win-Tokens")*2 + ChatColor.GOLD + " Tokens For winning and " +
											ChatColor.AQUA + plugin.getConfig().getInt("Win-Exp")*2 + ChatColor.GOLD + " Exp (x2)!");
								} else {
									winner.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("Win-Tokens")*2 + ChatColor.GOLD + " Tokens For winning (x2)!");
								}
								plugin.Rankup(winner);
							} else {
								if (plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")){
									winner.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("Win-Tokens") + ChatColor.GOLD + " Tokens For winning and "
											+ ChatColor.AQUA + plugin.getConfig().getInt("Win-Exp") + " Exp!");
								} else {
									winner.sendMessage(oitb + "You have earned " + ChatColor.AQUA + plugin.getConfig().getInt("Win-Tokens") + ChatColor.GOLD + " Tokens For winning!");
								}
								plugin.Rankup(winner);
							}
							// The result goes to the whole server; the arena's player list is then
							// emptied and the signs updated.
							Bukkit.broadcastMessage(oitb + "The winner of arena " + ChatColor.AQUA + arena.getName() + ChatColor.GOLD + " is " + ChatColor.AQUA + bestPlayer + ChatColor.GOLD + " with score of " + ChatColor.AQUA + bestScore);
							arena.getPlayers().clear();
							plugin.updateSigns();
							try {
								winner.setGameMode(GameMode.valueOf(plugin.getConfig().getString("Required-Join-Gamemode").toUpperCase()));	
							} catch (Exception z) {
								winner.sendMessage(oitb + "Required gamemode is set incorrectly in config! please report this to an admin");
							}
						}
					}, 5L);
				}
			}
		}
	}

	//When player Death(for real)
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		// Handles every death of an in-match player, with or without a player killer.
		final Player p = e.getEntity();
		Player killer = p.getKiller();
		final Arena arena = plugin.getArena(plugin.pmap.get(p.getName()));

		if (plugin.game.contains(p.getName())) {
			// A null death message stops the server-wide broadcast; only the arena's players get
			// the message below.
			e.setDeathMessage(null);
			
			if (killer instanceof Player){
				killer.playSound(p.getLocation(), Sound.EXPLODE, 20, 20);	
				for (String players: arena.getPlayers()){
					Bukkit.getPlayer(players).sendMessage(oitb + ChatColor.AQUA+ killer.getName()+ ChatColor.GOLD + " Killed "+ ChatColor.AQUA +p.getName());
				}
			}  else {
				
				for (String players: arena.getPlayers()){
					Bukkit.getPlayer(players).sendMessage(oitb + ChatColor.AQUA+ p.getName()+ ChatColor.GOLD + " has been killed by "+ ChatColor.AQUA +"Unknow Object");
				}
			}
			p.setFallDistance(0);
			// Deaths are counted in the in-memory map and, below, in the saved Death stat.
			if (!plugin.deathscounter.containsKey(p.getName())) {
				plugin.deathscounter.put(p.getName(), 1);
			} else {
				plugin.deathscounter.put(p.getName(), plugin.deathscounter.get(p.getName())+1);
			}
			if (killer instanceof Player) {
				if (killer.getName() != p.getName()) {
					p.sendMessage(oitb + "You have been killed by " + ChatColor.AQUA + killer.getName());
				} else {
					p.sendMessage(oitb + "You have killed your self!");
				}
			} else {
				p.sendMessage(oitb + "You have been killed by " + ChatColor.AQUA +"Unknow Object");
			}
			plugin.getPlayersConfig().set("Players." + p.getName() + ".Death", plugin.getPlayersConfig().getInt("Players." + p.getName() + ".Death") +1);
			// Dying ends the player's killstreak.
			plugin.killstreak.remove(p.getName());
			p.setFireTicks(0);
			p.setHealth(20D);
			p.getInventory().clear();
			// Inventory, armour and drops are all emptied, so nothing is left on the ground.
			p.getInventory().setArmorContents(null);	
			e.getDrops().clear();;
			// The bomber perk drops primed TNT at the death spot with an upward push of 0.6 and a
			// 30-tick fuse (1.5 seconds); the "tnts" tag lets onBombExpload keep its blast from
			// breaking blocks.
			if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".bomber") == 1) {
				TNTPrimed tnt = p.getWorld().spawn(p.getLocation(), TNTPrimed.class);
				Vector vector = new Vector();
				vector.setY(0.6);
				tnt.setVelocity(vector);
				tnt.setFuseTicks(30);
				tnt.setIsIncendiary(false);
				tnt.setMetadata("tnts", new FixedMetadataValue(plugin, true));
				p.sendMessage(oitb + "BOOM!");
			}
			// Two ticks later the kit is given back: the bow, a sword chosen by the sword level,
			// an extra arrow if the arrows perk is 1, one arrow in every case, a chestplate chosen
			// by the chestplate level, and the shop emerald in slot 8, the last hotbar slot.
			plugin.getServer().getScheduler()
			.scheduleSyncDelayedTask(plugin, new Runnable() {
				@Override
				public void run() {
					p.getInventory().addItem(setName(new ItemStack(Material.BOW),ChatColor.AQUA + "Beast Bow"));
					// Sword levels 0, 1 and 2 give wooden, golden and stone swords, matching what
					// onKitBuy and checkBuy record.
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 0) {
						p.getInventory().addItem(setName(new ItemStack(Material.WOOD_SWORD),ChatColor.AQUA + "Owned"));
					}      
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 1) {
						p.getInventory().addItem(setName(new ItemStack(Material.GOLD_SWORD),ChatColor.AQUA + "+Owned"));
					}
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 2) {
						p.getInventory().addItem(setName(new ItemStack(Material.STONE_SWORD),ChatColor.AQUA + "++Owned"));
					}
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".arrows") == 1) {
						p.getInventory().addItem(new ItemStack(Material.ARROW,1));
					}
					p.getInventory().addItem(new ItemStack(Material.ARROW,1));  //make sure player is getting disposable arrow
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".chestplate") == 0) {
						p.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
					}
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".chestplate") == 1) {
						p.getInventory().setChestplate(new ItemStack(Material.GOLD_CHESTPLATE));
					}
					p.getInventory().setItem(8, setName(new ItemStack(Material.EMERALD),ChatColor.AQUA + "Shop"));
					p.setFireTicks(0);
				}
			}, 2L);
			// The sidebar is refreshed so the new death count shows.
			updateScoreboard(arena.getName());
			Random rand = new Random();
			// nextInt(count + 1) gives 0..count inclusive. For example, with 3 spawnpoints it
			// gives 0 to 3. When that key has no section, it is rolled again until one has.
			int spawn = rand.nextInt(plugin.getArenasConfig().getConfigurationSection("Arenas."+ arena.getName().toLowerCase() +".spawnpoints").getKeys(false).size() + 1);
			while (plugin.getArenasConfig().getConfigurationSection("Arenas."+ arena.getName() +".spawnpoints."+spawn)==null){
				spawn = rand.nextInt(plugin.getArenasConfig().getConfigurationSection("Arenas."+ arena.getName().toLowerCase() +".spawnpoints").getKeys(false).size() + 1);
			}
			if (plugin.getArenasConfig().getConfigurationSection("Arenas."+ arena.getName() +".spawnpoints."+spawn)==null){
				spawn = rand.nextInt(plugin.getArenasConfig().getConfigurationSection("Arenas."+ arena.getName().toLowerCase() +".spawnpoints").getKeys(false).size() + 1);	
			}
			int x = plugin.getArenasConfig().getInt("Arenas."+ arena.getName().toLowerCase() +".spawnpoints."+spawn+".x");
			int y = plugin.getArenasConfig().getInt("Arenas."+ arena.getName().toLowerCase() +".spawnpoints."+spawn+".y");
			int z = plugin.getArenasConfig().getInt("Arenas."+ arena.getName().toLowerCase() +".spawnpoints."+spawn+".z");
			// The coordinates are read as whole numbers, and the world comes from the spawnpoint's
			// own world entry.
			p.teleport(new Location(Bukkit.getServer().getWorld(plugin.getArenasConfig().getString("Arenas."+ arena.getName()+ ".spawnpoints." + spawn + ".world")),x, y, z));
			if (plugin.getArenasConfig().getString("Arenas." + arena.getName() + ".type").equalsIgnoreCase("lifes")){
				if (!plugin.death.containsKey(p.getName())) {
					// First death in a "lifes" arena: remaining lives = Lifes - 1, so Lifes = 3
					// gives 2, then 1, then 0. This branch returns before the zero check while a
					// life is left, so a first death that leaves 0 goes on to the zero check.
					plugin.death.put(p.getName(), plugin.getConfig().getInt("Lifes")-1);
					p.sendMessage(oitb+"You have "+ ChatColor.AQUA + plugin.death.get(p.getName())+ ChatColor.GOLD + " lifes left!");
					if (plugin.death.get(p.getName()) >= 1) return;
				} else {
					// Once the count is 0 it is not lowered again, so the zero check below sends
					// the player out of the match.
					if (plugin.death.get(p.getName()) >=1){
						plugin.death.put(p.getName(), plugin.death.get(p.getName())-1);
						p.sendMessage(oitb+"You have "+ ChatColor.AQUA + plugin.death.get(p.getName())+ ChatColor.GOLD + " lifes left!");
					}
				}
				if (plugin.death.get(p.getName()) == 0) {
					p.sendMessage(oitb+"You lost :( !");
					p.getInventory().clear();
					p.getInventory().setArmorContents(null);
					// The leave command runs two ticks later, after this death has been handled.
					plugin.getServer().getScheduler()
					.scheduleSyncDelayedTask(plugin, new Runnable() {
						@Override
						public void run() {
							p.performCommand("oitb leave");
						}
					}, 2L);
					return;
				}

			}
		}
	}

	//whhen player open the upgrades shop
	@EventHandler
	public void onPlayerOpenShop(PlayerInteractEvent e) {
		Player p = e.getPlayer();

		if (plugin.game.contains(p.getName())) {
			// Right-clicking with the emerald from kit slot 8, in the air or on a block, opens the
			// shop while in a match.
			if (p.getItemInHand().getType() == Material.EMERALD && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
				p.performCommand("oitb shop");
				p.playSound(p.getLocation(), Sound.NOTE_PLING, 5, 5);
			}
		}
	}

	//When player are Buying kits
	@EventHandler
	public void onKitBuy(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();

		// Only the upgrades shop is handled, recognised by its exact title including colour and
		// magic codes.
		if (e.getInventory().getName().equalsIgnoreCase(ChatColor.AQUA + "" + ChatColor.MAGIC
				+ "!!" + ChatColor.GOLD + " Upgrades Shop " + ChatColor.AQUA + ChatColor.MAGIC + "!!")) {
			// Clicks on raw slots 0 to 53 are cancelled, so items cannot be taken, and the clicked
			// item then decides the purchase.
			if ((e.getRawSlot() < 54) && (e.getRawSlot() > -1)) {
				ItemStack itemclicked = e.getCurrentItem();
				e.setCancelled(true);
				if (itemclicked.getType() == Material.GOLD_SWORD) {
					// Gold sword, gold chestplate, arrow, melon and TNT purchases go to
					// plugin.checkBuy with the perk key, a display label and the price key.
					plugin.checkBuy(p, "sword", "Gold Sword", "GoldSword-Price");
					return;
				}
				if (itemclicked.getType() == Material.STONE_SWORD) {
					// The stone sword needs tokens at least equal to StoneSword-Price and a sword
					// level of exactly 1; for example, 150 tokens at a price of 100 sets level 2
					// and leaves 50.
					if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") > plugin.getConfig().getInt("StoneSword-Price") || 
							plugin.getPlayersConfig().getInt("Players." + p.getName() + ".Tokens") == plugin.getConfig().getInt("StoneSword-Price")) {
						if (plugin.getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 1) {	
							plugin.getPlayersConfig().set("Players." + p.getName() + ".sword", 2);
							plugin.getPlayersConfig().set("Players." + p.getName() + ".Tokens", plugin.getPlayersConfig().getInt("Players." + p.getName()+ ".Tokens")
									- plugin.getConfig().getInt("StoneSword-Price"));
							plugin.savePlayersConfig();
							p.closeInventory();
							p.sendMessage(oitb+"You Have purchased The Stone Sword Upgrade!");
							p.sendMessage(oitb+"You Have Lost "+plugin.getConfig().getInt("StoneSword-Price")+" For buying the Stone Sword Upgrade!"+" You now have "+plugin.getPlayersConfig().getInt("Players." + p.getName() + ".Tokens"));
						} else {
							// Any sword level other than 1, including 0, gets this message.
							p.sendMessage(oitb+"You Already Have Purchased This Upgrade!");
						}

					} else {
						p.sendMessage(oitb+"Not Enough Tokens!");
					}
					return;
				}
				if (itemclicked.getType() == Material.GOLD_CHESTPLATE) {
					plugin.checkBuy(p, "chestplate", "Gold Chestplate", "GoldChestplate-Price");
					return;
				}
				if (itemclicked.getType() == Material.ARROW) {
					plugin.checkBuy(p, "arrows", "Double Arrow", "DoubleArrow-Price");
					return;
				}
				if (itemclicked.getType() == Material.MELON) {
					plugin.checkBuy(p, "healonkill", "Health Perk", "HealthPerk-Price");
					return;
				}
				if (itemclicked.getType() == Material.TNT) {
					plugin.checkBuy(p, "bomber", "Bomber Perk", "BomberPerk-Price");
				}
			}
		}
	}

	@EventHandler
	public void onBombExpload(EntityExplodeEvent e) {
		Entity entity = e.getEntity();

		// Explosions from TNT tagged "tnts" by the bomber perk keep no blocks in their list, so no
		// blocks are destroyed.
		if ((entity != null) && (entity.hasMetadata("tnts"))){
			e.blockList().clear();
		}
	}
}
