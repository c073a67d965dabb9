/*
 * Enforces the rules of a bow-and-sword arena minigame through Bukkit event handlers, most of
 * which consult the plugin's shared per-player collections: game holds names in a running match,
 * lobby holds names waiting, and pmap gives the key passed to getArena. Handlers block building,
 * hunger, item pickup and drops, and non-whitelisted commands for in-game players. They turn
 * headed signs into join, leave, stats and shop buttons recorded in the signs config, and sell
 * upgrades from the shop inventory. Deaths drive scoring: the kill handler awards tokens, kills,
 * streaks and experience and may end a kills-type match, while the death handler rebuilds the
 * victim's kit from stored upgrades, respawns them and counts down lives.
 */
package me.midelix.oitb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;

public class listener implements Listener {

	/**
	 * Chat prefix put in front of most messages this listener sends; it ends in gold, so the text
	 * that follows starts gold.
	 */
	String oitb = ChatColor.DARK_AQUA+"[OITB] "+ChatColor.GOLD;
	private main plugin;
	public listener(main plugin) {
		this.plugin = plugin;
	}
	/**
	 * Sets the display name on the stack's meta and returns that same stack, so a new ItemStack
	 * can be named inline while it is added to an inventory, as the respawn kit does.
	 */
	public ItemStack setName(ItemStack is,String name) {
		ItemMeta m=is.getItemMeta();
		    m.setDisplayName(name);
		    is.setItemMeta(m);
		    return is;
		}
	@EventHandler
	public void onPlayerBreakBlock(BlockBreakEvent e) {
		Player p = e.getPlayer();
		Block b = e.getBlock();
		if(plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
		if(b.getState() instanceof Sign && !e.isCancelled()) {
			Sign s = (Sign) b.getState();
			if(s.getLine(0).equalsIgnoreCase(ChatColor.DARK_AQUA+"[OITB]")) {
				if(plugin.getSignsConfig().contains("Signs."+s.getLine(1).toLowerCase())) {
					p.sendMessage(oitb+"You have removed the join sign!");
					plugin.getSignsConfig().set("Signs."+s.getLine(1).toLowerCase(), null);
					plugin.saveSignsConfig();
				}
			}
		}
	}
	@EventHandler
	public void onPlayerPlaceBlock(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		if(plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onEntityDamageEvent(EntityDamageEvent e) {
		if(e.getCause() == EntityDamageEvent.DamageCause.FALL) {
			if(e.getEntity() instanceof Player) {
				Player p = (Player)e.getEntity();
				if(plugin.game.contains(p.getName()) || plugin.lobby.contains(p.getName())) {
					if(plugin.getConfig().getString("No-Falldamage").equalsIgnoreCase("true")) {
						e.setCancelled(true);
					}
				}
			}
		}
	}
	@EventHandler
	public void onPlayerHitinLobby(EntityDamageEvent e) {
		Entity p = e.getEntity();
		if(p instanceof Player) {
			if(plugin.lobby.contains(((Player) p).getName())) {
				((Player) p).setNoDamageTicks(50);		
			}
		}
	}
	@EventHandler
	public void onPlayerFoodChange(FoodLevelChangeEvent e) {
		Player p = (Player) e.getEntity();
		if(plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onPlayerJoinTheServer(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    if (plugin.game.contains(player.getName())) {
    	 player.performCommand("oitb leave");
		}
	}
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
	if (plugin.game.contains(player.getName())) {
		player.performCommand("oitb leave");
	}
	}
	/**
	 * Command labels always allowed to in-game players, on top of the config whitelist.
	 */
	private List<String> unblock = Arrays.asList("oitb","oneinthebattle"); 
	@EventHandler
	public void blockCommand(PlayerCommandPreprocessEvent evt) {
		Player player = evt.getPlayer();
	    String command = evt.getMessage();
	    String[] splitcommand = command.split(" ");
	    command = splitcommand[0];
	    command = command.replace("/",""); 
	    List <String> allowed = plugin.getConfig().getStringList("Allowed-Commands-Whitelist");
	    if(!player.isOp())
	        if(plugin.game.contains(player.getName()))
	          if(!unblock.contains(command.toLowerCase()))
	        	  if(allowed.contains(command.toLowerCase()))
	        	  {}
	        	  else {
	              // Neither list matched, so the command is cancelled before it runs and the
	              // player is told why.
	              evt.setCancelled(true);
	              player.sendMessage(oitb + plugin.getMessage("Cant-Use-None-OITB-Commands"));
	          }
	}
	@EventHandler
	public void onPlayerPickUpItems(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();
		if(plugin.game.contains(p.getName())) {
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		if(plugin.game.contains(p.getName())) {
			e.setCancelled(true);
			p.sendMessage(oitb+plugin.getMessage("Cant-Drop-Items"));
		}
	}
	   @EventHandler
	  public void onPlayerChat(PlayerChatEvent e) {
	        Player p = e.getPlayer();
	        if (plugin.game.contains(p.getName())) {	         
	        	if (plugin.getConfig().getBoolean("Display-Ranks-InChat")) {
	        		e.setFormat("<" + plugin.getConfig().getString("Ranks-Prefix")
							.replace("%rank%", plugin.getRank(p))
							.replaceAll("&", "§") 
	        				+ p.getDisplayName()	
	        				+ "> " 
	        				+ "%2$s");
	        	}
	        }
	    }
	   @EventHandler
	   public void onPlayerSignCreate(SignChangeEvent s) {
		   Player p = s.getPlayer();
		  if(s.getLine(0).equalsIgnoreCase("[OITB]")) {
			if(p.hasPermission("oitb.setsigns"))  {
				if(s.getLine(1).equalsIgnoreCase("shop") || s.getLine(1).equalsIgnoreCase("stats") || s.getLine(1).equalsIgnoreCase("join") || s.getLine(1).equalsIgnoreCase("leave")) {
					if(s.getLine(1).equalsIgnoreCase("leave") || s.getLine(1).equalsIgnoreCase("stats") || s.getLine(1).equalsIgnoreCase("shop")) {
					s.setLine(0, ChatColor.DARK_AQUA+"[OITB]");
					// Line two is lowercased and colored aqua, the form the use handler compares
					// against; typed Shop becomes aqua shop.
					s.setLine(1, ChatColor.AQUA + s.getLine(1).toLowerCase());
					p.sendMessage(oitb+"You have created a "+ChatColor.AQUA+s.getLine(1)+ChatColor.GOLD+" sign!");
					}
					if(s.getLine(1).equalsIgnoreCase("join")) {
						// A join sign without an arena name is marked incorrect and kept, and
						// nothing is stored.
						if(s.getLine(2).isEmpty()) {
							s.setLine(0, ChatColor.DARK_AQUA+"[OITB]");
							s.setLine(1, ChatColor.AQUA+"join");
							s.setLine(2, ChatColor.DARK_RED+"Incorrect");
							p.sendMessage(oitb+"Incorrect arena name! please use /oitb list to show a list of arena names that you can use");
							return;
						}
						if(s.getLine(1).equalsIgnoreCase("join")) {
							// Signs are refreshed before the duplicate check; an arena that
							// already has an entry under Signs rejects a second join sign.
							plugin.updateSigns();
						if(plugin.getSignsConfig().contains("Signs."+s.getLine(2).toLowerCase())) {
							p.sendMessage(oitb+"You may only have 1 join sign per arena");
							s.setLine(0, ChatColor.DARK_AQUA+"[OITB]");
							s.setLine(1, ChatColor.AQUA+"join");
							s.setLine(2, ChatColor.DARK_RED+"Incorrect");
							s.setLine(3," ");
							return;
							}
						}
						if(plugin.getArenasConfig().contains("Arenas."+s.getLine(2).toLowerCase())) {
							Arena arena = plugin.getArena(s.getLine(2).toLowerCase());
						s.setLine(0, ChatColor.DARK_AQUA+"[OITB]");
						// A finished join sign carries the plain lowercased arena name on line two
						// with no color, which is how the use handler tells it apart from the aqua
						// action signs and how the break handler finds its config key.
						s.setLine(1, s.getLine(2).toLowerCase());
						if(arena.isInGame()) {
							s.setLine(2, ChatColor.RED+"In-Game");
						}
						else {
							s.setLine(2, ChatColor.GREEN+"Join-able");
						}
						// Line four shows current over maximum players, for example 3/8 for three
						// joined players in an arena whose maxPlayers is 8.
						s.setLine(3, arena.getPlayers().size()+"/"+plugin.getArenasConfig().getInt("Arenas."+arena.getName() +".maxPlayers"));
						p.sendMessage(oitb+"Arena "+ChatColor.AQUA+s.getLine(1)+ChatColor.GOLD+" join sign have been created!");
						// The entry key is the sign's second line, the lowercased arena name, so
						// the break handler can delete it by reading the same line.
						plugin.getSignsConfig().set("Signs."+s.getLine(1)+".world",s.getBlock().getWorld().getName());
						plugin.getSignsConfig().set("Signs."+s.getLine(1)+".x",s.getBlock().getLocation().getX());
						plugin.getSignsConfig().set("Signs."+s.getLine(1)+".y",s.getBlock().getLocation().getY());
						plugin.getSignsConfig().set("Signs."+s.getLine(1)+".z",s.getBlock().getLocation().getZ());
						plugin.saveSignsConfig();
						
						}
						else {
							s.setLine(0, ChatColor.DARK_AQUA+"[OITB]");
							s.setLine(1, ChatColor.AQUA+"join");
							s.setLine(2, ChatColor.DARK_RED+"Incorrect");
							p.sendMessage(oitb+"Incorrect arena name! please use /oitb list to show a list of arena names that you can use");
						}
					}
				}
				else {
					// An unknown action word leaves a sign marked incorrect rather than cancelling
					// the edit.
					s.setLine(0, ChatColor.DARK_AQUA+"[OITB]");
					s.setLine(1, ChatColor.DARK_RED+"Incorrect");
					s.setLine(2," ");
					s.setLine(3," ");
					p.sendMessage(oitb+"Incorrect usage! please specify join/leave/stats/shop");
				}
			}
			else {
				p.sendMessage(oitb+plugin.getMessage("No-Permission"));
				s.setLine(0, ChatColor.DARK_RED + "No Permission!");
				s.setLine(1," ");
				s.setLine(2," ");
				s.setLine(3," ");
				}
			}
		}
	    @EventHandler
		public void onPlayerUseSigns(PlayerInteractEvent e) {
	 	final Player p = e.getPlayer();
		 if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if(e.getClickedBlock().getState() instanceof Sign) {
				Sign s = (Sign)e.getClickedBlock().getState();
				if(s.getLine(0).equalsIgnoreCase(ChatColor.DARK_AQUA+"[OITB]")) {
					if(s.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"leave")) {
						if(plugin.game.contains(p.getName())) {
							// The inventory is cleared now and the leave command runs two ticks
							// later on the main thread through the scheduler, followed by a client
							// inventory refresh.
							p.getInventory().clear();
							plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                        public void run() {
        					p.performCommand("oitb leave");
        					p.updateInventory();
							}}, 2L);
						}
						else {
							p.sendMessage(oitb+plugin.getMessage("Not-In-Game"));
						}
						return;
					}
					if(s.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"stats")) {
						e.getPlayer().performCommand("oitb stats");
						return;
					}
					if(s.getLine(1).equalsIgnoreCase(ChatColor.AQUA+"shop")) {
						e.getPlayer().performCommand("oitb shop");
						e.getPlayer().playSound(p.getLocation(), Sound.LEVEL_UP, 5.0F, 5.0F);
						return;
					}
					// Remaining headed signs are treated as join signs; their uncolored line two
					// is lowercased and checked against the arenas config before the join command
					// runs.
					if(s.getLine(1) != ChatColor.AQUA+s.getLine(1)) {
						if(plugin.getArenasConfig().contains("Arenas."+s.getLine(1).toLowerCase())) {
							p.performCommand("oitb join "+s.getLine(1));
							p.updateInventory();
							return;
						}
					 p.sendMessage(oitb+plugin.getMessage("No-Specific-Arena-Found"));
				   }
			   }
			}
		 }
	   }
	    @EventHandler
	    public void onDamageArrow(EntityDamageByEntityEvent e){
	        if(e.getEntity() instanceof Player){
	            if(e.getDamager() instanceof Arrow){

	                final Arrow arrow = (Arrow) e.getDamager();

	                if(arrow.getShooter() instanceof Player){
	                    Player killer = (Player) arrow.getShooter();
	                    Player p = (Player) e.getEntity();
	                    if(plugin.game.contains(p.getName()) && plugin.game.contains(killer.getName())) {
	                    	e.setDamage(100.0);
	                    }
	                }
	            }
	        }
	    }
	  @EventHandler
		public void onPlayerKill(PlayerDeathEvent e) {
			if(e.getEntity().getKiller() instanceof Player) {
				final Player p = e.getEntity();
				final Player killer = p.getKiller();
				// The arena is looked up from the victim's pmap entry before the in-game check.
				final Arena arena = plugin.getArena(plugin.pmap.get(p.getName()));
				if(plugin.game.contains(p.getName()) && plugin.game.contains(killer.getName()) && killer.getName() != p.getName()) {
					 if(killer.hasPermission("oitb.vip"))	{
        		 plugin.addTokens(killer, plugin.getConfig().getInt("On-PlayerKill") * 2);
        	 }
        	 else {
        		 plugin.addTokens(killer, plugin.getConfig().getInt("On-PlayerKill"));
        	 }
			plugin.addKills(killer, 1);
			if(!plugin.killstreak.containsKey(killer.getName())) {
				plugin.killstreak.put(killer.getName(), 1);
			}
			else {
				plugin.killstreak.put(killer.getName(), plugin.killstreak.get(killer.getName()) + 1);
			}
				killer.getInventory().addItem(new ItemStack(Material.ARROW));
				// These values repeat the token amount for the chat message and hold the
				// experience, both doubled for VIP holders; with On-PlayerKill-Exp 4 a VIP is
				// shown and later granted 8.
				int earnedTokens  = plugin.getConfig().getInt("On-PlayerKill");
				int earnedExp = plugin.getConfig().getInt("On-PlayerKill-Exp");
				if(killer.hasPermission("oitb.vip")) {
					 earnedTokens = earnedTokens * 2;
					 earnedExp = earnedExp * 2;
					if(plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")) {
				        killer.sendMessage(oitb+ plugin.getMessage("Player-Kill-Vip-WithExp")
				        						.replaceAll("%tokens%", earnedTokens+"")
				        						.replaceAll("%exp%", earnedExp +"")
				        						.replaceAll("%player%", p.getName()));				
					}
					else {
				        killer.sendMessage(oitb+ plugin.getMessage("Player-Kill-Vip-WithoutExp")
				        						.replaceAll("%tokens%", earnedTokens+"")
				        						.replaceAll("%player%", p.getName()));	
					}
				}
				else {
					if(plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")) {
				        killer.sendMessage(oitb + plugin.getMessage("Player-Kill-Normal-WithExp")
				      						.replaceAll("%tokens%", earnedTokens+"")
				      						.replaceAll("%exp%", earnedExp +"")
				      						.replaceAll("%player%", p.getName()));	

					}
					else {
						  killer.sendMessage(oitb + plugin.getMessage("Player-Kill-Normal-WithoutExp")
		      						.replaceAll("%tokens%", earnedTokens+"")
		      						.replaceAll("%player%", p.getName()));														}
				}
				plugin.savePlayersConfig();
				if(!plugin.killscounter.containsKey(killer.getName())) {
					plugin.killscounter.put(killer.getName(),1);
				}
				else {
					plugin.killscounter.put(killer.getName(), plugin.killscounter.get(killer.getName()) + 1);
				}
				// Kill-count milestones of 5, 10, 15, 20, 25 and 30 are announced to the arena
				// only when its type is not lifes.
				if(!plugin.getArenasConfig().getString("Arenas."+ arena.getName() +".type").equalsIgnoreCase("lifes")) {
				if(plugin.killscounter.get(killer.getName()) == 5 || plugin.killscounter.get(killer.getName()) == 10 || plugin.killscounter.get(killer.getName()) == 15 || plugin.killscounter.get(killer.getName()) == 20 || plugin.killscounter.get(killer.getName()) == 25 || plugin.killscounter.get(killer.getName()) == 30) {
				     for(String s : arena.getPlayers()) {
					     Bukkit.getPlayer(s).sendMessage(oitb +ChatColor.AQUA+ killer.getName() +ChatColor.GOLD+" got "+ChatColor.AQUA+ plugin.killscounter.get(killer.getName()) +ChatColor.GOLD + " kills!");
			     	}
				   }
				}
				// Streak milestones at 3, 5, 10, 20 and 30 use the Earn-Killstreak template and go
				// to every player in the arena.
				if (plugin.killstreak.get(killer.getName()) == 3 || plugin.killstreak.get(killer.getName()) == 5 || plugin.killstreak.get(killer.getName()) == 10 || plugin.killstreak.get(killer.getName()) == 20 || plugin.killstreak.get(killer.getName()) == 30) {
					String message = plugin.getMessage("Earn-Killstreak").replaceAll("%player%", killer.getName()).replaceAll("%killstreak%", plugin.killstreak.get(killer.getName())  +"");
					for(String s : arena.getPlayers()) {
						Bukkit.getPlayer(s).sendMessage(oitb+message);
					}
				}
				if(plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")) {
					plugin.addExp(killer, earnedExp);
					plugin.Rankup(killer);
				}
				plugin.updateScoreboard(killer);
				// A kills-type arena ends when the killer's count equals Kills-To-Win exactly;
				// with Kills-To-Win 20 the twentieth kill schedules the ending 5 ticks later,
				// after this death event has finished.
				if(plugin.getArenasConfig().getString("Arenas." + arena.getName()+ ".type").equalsIgnoreCase("kills") && plugin.killscounter.get(killer.getName()) == plugin.getConfig().getInt("Kills-To-Win")) {
					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			              public void run(){
						// The winner is chosen here, before the loop below removes every arena
						// player's killscounter entry, because afterwards no scores would be left
						// to compare.
						arena.setInGame(false);
						String bestPlayer = "";
						int bestScore = 0;
			             // The winner is the highest entry in killscounter among this arena's
			             // players. On a tie, whichever entry is iterated first wins.
			             for (Map.Entry<String, Integer> entry : plugin.killscounter.entrySet()) {
			            	 if (entry.getValue() > bestScore && arena.getPlayers().contains(entry.getKey())) {
			            		bestScore = entry.getValue();
			            		bestPlayer = entry.getKey();
			            	 }
						 }	
			           // Each arena player is reset: removed from the shared maps, healed and fed,
			           // sent to the location saved in plugin.location, given back the stored
			           // inventory and a fresh empty scoreboard, and put into
			           // Required-Join-Gamemode. A name that is not a GameMode constant throws and
			           // is reported to that player instead.
			           for(String s : arena.getPlayers()) {
						Bukkit.getPlayer(s).updateInventory();
						Bukkit.getPlayer(s).sendMessage(oitb +"Thanks for playing, plugin made by "+ChatColor.AQUA+"Blockwright");
						plugin.game.remove(Bukkit.getPlayer(s).getName());
						plugin.pmap.remove(Bukkit.getPlayer(s).getName());
						plugin.death.remove(Bukkit.getPlayer(s).getName());
						plugin.deathscounter.remove(Bukkit.getPlayer(s).getName());
						plugin.killscounter.remove(Bukkit.getPlayer(s).getName());
						Bukkit.getPlayer(s).sendMessage(oitb+plugin.getMessage("Player-Leave"));
						Bukkit.getPlayer(s).setHealth(20D);
						Bukkit.getPlayer(s).setFoodLevel(20);
						Bukkit.getPlayer(s).teleport(plugin.location.get(Bukkit.getPlayer(s).getName()));
						plugin.restoreinv(Bukkit.getPlayer(s));
						ScoreboardManager manager = Bukkit.getScoreboardManager();
						Bukkit.getPlayer(s).setScoreboard(manager.getNewScoreboard());
						plugin.killstreak.remove(Bukkit.getPlayer(s).getName());
						plugin.savePlayersConfig();
						try {
						Bukkit.getPlayer(s).setGameMode(GameMode.valueOf(plugin.getConfig().getString("Required-Join-Gamemode").toUpperCase()));}
						 catch (Exception e) {
							 Bukkit.getPlayer(s).sendMessage(oitb+plugin.getMessage("Required-Gamemode-Incorrect"));
						}
			           }
						// The winner is looked up by name after everyone was reset and gets one
						// win, Win-Tokens and, with leveling on, Win-Exp, both doubled for
						// oitb.vip, so 50 tokens become 100.
						Player winner = Bukkit.getPlayer(bestPlayer);
						plugin.addWins(winner , 1);
						 int wintokens  = plugin.getConfig().getInt("Win-Tokens");
						 int exp = plugin.getConfig().getInt("Win-Exp");
						 if(winner.hasPermission("oitb.vip")) {
							 wintokens = wintokens * 2;
							 exp = exp * 2;
						 }
						 plugin.addTokens(winner, wintokens);	
						 if(plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")) {
                             plugin.addExp(winner, exp);														 
						 }
						 plugin.savePlayersConfig();

			        		if(winner.hasPermission("oitb.vip")) {
			        			if(plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")) {
			        			winner.sendMessage(oitb + plugin.getMessage("Player-Win-Vip-WithExp")
			        									.replaceAll("%tokens%", wintokens +"")
			        									.replaceAll("%exp%", exp +""));						
			        			}
			        			else {
				        			winner.sendMessage(oitb + plugin.getMessage("Player-Win-Vip-WithoutExp")
        									.replaceAll("%tokens%", wintokens +""));								
			        			}
			        			plugin.Rankup(winner);
			        		}
			        		else {
			        			if(plugin.getConfig().getString("Leveling-Up-Enabled").equalsIgnoreCase("true")) {
			        			winner.sendMessage(oitb + plugin.getMessage("Player-Win-Normal-WithExp")
			        									.replaceAll("%tokens%", wintokens +"")
			        									.replaceAll("%exp%", exp +""));						
			        			}
			        			else {
			        			winner.sendMessage(oitb + plugin.getMessage("Player-Win-Normal-WithoutExp")
			        									.replaceAll("%tokens%", wintokens +""));			        				
			        			}
			        			plugin.Rankup(winner);
			        		}
			        		// The server-wide broadcast carries the arena, winner and winning
			        		// score; then the arena's player list is emptied and the join signs
			        		// are refreshed.
			        		Bukkit.broadcastMessage(oitb + plugin.getMessage("Win-Message-Type-Kills"). replaceAll("%arena%", arena.getName())
			        																					.replaceAll("%player%", bestPlayer)
			        																					.replaceAll("%score%", bestScore+""));
			        		arena.getPlayers().clear();
			        		plugin.updateSigns();
                            try {
								winner.setGameMode(GameMode.valueOf(plugin.getConfig().getString("Required-Join-Gamemode").toUpperCase()));}
							 catch (Exception e) {
								 winner.sendMessage(oitb+plugin.getMessage("Required-Gamemode-Incorrect"));
								}
			              }}, 5L);

					
				}
		    }
		}
	  }
	  @EventHandler
	  public void onPlayerDeath(PlayerDeathEvent e) {
			final Player p = e.getEntity();
			final Player killer = p.getKiller();
		    final Arena arena = plugin.getArena(plugin.pmap.get(p.getName()));
			if(plugin.game.contains(p.getName())) {
				// A null death message suppresses the server-wide announcement; the text below
				// reaches only this arena's players.
				e.setDeathMessage(null);
				if(killer instanceof Player) {
					killer.playSound(p.getLocation(), Sound.EXPLODE,20.0F, 20.0F);
					String message = plugin.getMessage("Player-Death-By-Player-For-Public"). replaceAll("%killer%", killer.getName())
																				             .replaceAll("%player%", p.getName());
	                 for(String players : arena.getPlayers()) {
	             	Bukkit.getPlayer(players).sendMessage(oitb+message);
	                 }
				}
				else {
					
					String message = plugin.getMessage("Player-Death-By-Unknown-For-Public").replaceAll("%player%", p.getName());
					
	                 for(String players : arena.getPlayers()) {
		             	Bukkit.getPlayer(players).sendMessage(oitb+message);			                 
	                 }
				}
	                p.setFallDistance(0F);
					if(!plugin.deathscounter.containsKey(p.getName())) {
						plugin.deathscounter.put(p.getName(),1);
					}
					else {
						plugin.deathscounter.put(p.getName(), plugin.deathscounter.get(p.getName())+ 1);
					}
					if(killer instanceof Player) {
						if(killer.getName() != p.getName()) {
							p.sendMessage(oitb + plugin.getMessage("Player-Death-By-Player"). replaceAll("%killer%", killer.getName()));
						}
						else {
							p.sendMessage(oitb+plugin.getMessage("Player-Suicide"));
						}
					}
					else 
					{
						p.sendMessage(oitb+plugin.getMessage("Player-Death-By-Unknown")); 
			
					}
					plugin.addDeath(p, 1);
					plugin.killstreak.remove(p.getName());
					p.setFireTicks(0);
					// Health is set back to full and inventory, armor and drops are emptied, so
					// nothing falls to the ground and the kit below starts from nothing.
					p.setHealth(20D);
					p.getInventory().clear();
					p.getInventory().setArmorContents(null);
                   e.getDrops().clear();
                   // Upgrade levels default to 0, which yields the wood sword, one arrow and a
                   // leather chestplate when nothing else is read.
                   int sword = 0;
                   int arrows = 0;
                   int chestplate = 0;
                   int bomber = 0;
                   int healonkill = 0;
        		// Each upgrade column is read with its own query from the table named by
        		// table-prefix, keyed by player name. If a query throws, values read before it are
        		// kept and the rest stay 0.
        		if(plugin.useMySQL()) {
        			try {
        			    Connection c = plugin.getMySQLConnection();
        			    String prefix = plugin.getConfig().getString("table-prefix");
        				PreparedStatement swordQuery = c.prepareStatement("SELECT sword FROM "+prefix+" WHERE player_name = ?;");
        				swordQuery.setString(1, p.getName());
        				ResultSet swordResult = swordQuery.executeQuery();
        				swordResult.next();
        					sword = swordResult.getInt("sword");
        				PreparedStatement chestplateQuery = c.prepareStatement("SELECT chestplate FROM "+prefix+" WHERE player_name = ?;");
        				chestplateQuery.setString(1, p.getName());
        				ResultSet chestplateResult = chestplateQuery.executeQuery();
        				chestplateResult.next();
        					chestplate = chestplateResult.getInt("chestplate");
        				PreparedStatement arrowsQuery = c.prepareStatement("SELECT arrows FROM "+prefix+" WHERE player_name = ?;");
        				arrowsQuery.setString(1, p.getName());
        				ResultSet arrowsResult = arrowsQuery.executeQuery();
        				arrowsResult.next();
        					arrows = arrowsResult.getInt("arrows");
        				// the heal perk belongs to the killer, who is absent on non-player deaths
        				if(killer != null) {
        					// healonkill comes from the killer's row, not the victim's.
        					PreparedStatement healonkillQuery = c.prepareStatement("SELECT healonkill FROM "+prefix+" WHERE player_name = ?;");
        					healonkillQuery.setString(1, killer.getName());
        					ResultSet healonkillResult = healonkillQuery.executeQuery();
        					healonkillResult.next();
        						healonkill = healonkillResult.getInt("healonkill");
        					healonkillResult.close();
        					healonkillQuery.close();
        				}
        				PreparedStatement bomberQuery = c.prepareStatement("SELECT bomber FROM "+prefix+" WHERE player_name = ?;");
        				bomberQuery.setString(1, p.getName());
        				ResultSet bomberResult = bomberQuery.executeQuery();
        				bomberResult.next();
        					bomber = bomberResult.getInt("bomber");
        					c.close();
        			    	swordQuery.close();
        			    	chestplateQuery.close();
        			    	arrowsQuery.close();
        			    	bomberQuery.close();
        			    	swordResult.close();
        			    	chestplateResult.close();
        			    	arrowsResult.close();
        			    	bomberResult.close();
        			    } catch (SQLException ex) {
        				    ex.printStackTrace();
        			    }
        		}
        		else {
        			// Without MySQL the same values come from the players file under
        			// Players.<name>; a missing key reads as 0.
        			sword = plugin.getPlayersConfig().getInt("Players." + p.getName() + ".sword");
        			chestplate = plugin.getPlayersConfig().getInt("Players." + p.getName() + ".chestplate");
        			arrows = plugin.getPlayersConfig().getInt("Players." + p.getName() + ".arrows");
        			if(killer != null) {
        				healonkill = plugin.getPlayersConfig().getInt("Players." + killer.getName() + ".healonkill");
        			}
        			bomber = plugin.getPlayersConfig().getInt("Players." + p.getName() + ".bomber");
        		}
               // Bomber level 1 drops a primed TNT at the death spot with a small upward push and
               // a 30-tick fuse; the tnts metadata tag lets onBombExpload stop it from breaking
               // blocks.
               if(bomber == 1) {
            	   TNTPrimed tnt = p.getWorld().spawn(p.getLocation(),TNTPrimed.class );
            	   Vector vector=new Vector();
            	   vector.setY(0.6D);
            	   tnt.setVelocity(vector);
            	   tnt.setFuseTicks(30);
            	   tnt.setIsIncendiary(false);
            	   tnt.setMetadata("tnts", new FixedMetadataValue(plugin,true));
            	   p.sendMessage(oitb + plugin.getMessage ("Bomber-Tnt-Expload"));
               }
               // Heal-on-kill, read from the killer's stored level, restores the killer to full
               // health.
               if(healonkill == 1) {
            	   killer.setHealth(20D);
            	   killer.sendMessage(oitb+plugin.getMessage("Heal-Perk-Heal"));
               }
               // Levels become final flags so the delayed task can read them: sword 0 wood, 1
               // gold, 2 stone, any other value no sword; arrows 1 adds a second arrow; chestplate
               // 1 gives gold, otherwise leather.
               final boolean woodsword = (sword == 0);
               final boolean goldsword = (sword == 1);
               final boolean stonesword = (sword == 2);
               final boolean darrows = (arrows == 1);
               final boolean gchestplate = (chestplate == 1);
               plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                   public void run() {
    	                p.getInventory().addItem(setName(new ItemStack(Material.BOW), ChatColor.AQUA + "Beast Bow"));
    			if(woodsword) {
    				p.getInventory().addItem(setName(new ItemStack(Material.WOOD_SWORD),ChatColor.AQUA +"Sword"));
    			}
    			if(goldsword) {
    				p.getInventory().addItem(setName(new ItemStack(Material.GOLD_SWORD), ChatColor.AQUA + "Sword+"));
    			}
    			if(stonesword) {
    				p.getInventory().addItem(setName(new ItemStack(Material.STONE_SWORD), ChatColor.AQUA + "Sword++"));
    			}
			if(darrows) {
				p.getInventory().addItem(new ItemStack(Material.ARROW,1));
			}
				p.getInventory().addItem(new ItemStack(Material.ARROW,1));
			if(gchestplate) {
				p.getInventory().setChestplate(new ItemStack(Material.GOLD_CHESTPLATE));
			}
			else {
				p.getInventory().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
			}
				// Slot 8, the last hotbar slot, receives the plugin's Shop item on each respawn.
				p.getInventory().setItem(8, plugin.Shop);
				p.setFireTicks(0);
                }}, 2L);
				
				plugin.updateScoreboard(p);
				Random rand = new Random();
				// pick random spawnpoint numbers until one that exists is hit
				int spawn = rand.nextInt(plugin.getArenasConfig().getConfigurationSection("Arenas."+arena.getName().toLowerCase()+".spawnpoints").getKeys(false).size()+1);
				// nextInt(size+1) draws 0 to size; if the spawnpoints are keyed 1, 2 and 3, a draw
				// of 0 has no section and is redrawn, so each of the three is equally likely.
				while(plugin.getArenasConfig().getConfigurationSection("Arenas."+arena.getName()+".spawnpoints." +spawn) == null) {
					spawn = rand.nextInt(plugin.getArenasConfig().getConfigurationSection("Arenas."+arena.getName().toLowerCase()+".spawnpoints").getKeys(false).size()+1);	
				}
			 	int x = plugin.getArenasConfig().getInt("Arenas."+arena.getName().toLowerCase()+".spawnpoints."+spawn+".x");
				int y = plugin.getArenasConfig().getInt("Arenas."+arena.getName().toLowerCase()+".spawnpoints."+spawn+".y");
				int z = plugin.getArenasConfig().getInt("Arenas."+arena.getName().toLowerCase()+".spawnpoints."+spawn+".z");
				// Coordinates are read as whole numbers, so the player lands on the block corner,
				// and the world comes from the chosen spawnpoint's world entry.
				p.teleport(new Location(Bukkit.getWorld(plugin.getArenasConfig().getString("Arenas."+arena.getName()+".spawnpoints." + spawn + ".world")), x,y,z));
				// Lifes arenas keep each player's remaining lives in the shared death map.
				if(plugin.getArenasConfig().getString("Arenas."+ arena.getName() +".type").equalsIgnoreCase("lifes")) {
					if(!plugin.death.containsKey(p.getName())) {
					      // The first death in a lives arena only records the starting count minus
					      // one, then returns while a life is left. The decrement runs from the
					      // second death on; with Lifes 1 the lose check below runs at once.
					      plugin.death.put(p.getName(), plugin.getConfig().getInt("Lifes")-1);
					      p.sendMessage(oitb+"You have "+ChatColor.AQUA+ plugin.death.get(p.getName())+ChatColor.GOLD+ " lifes left!");
					if(plugin.death.get(p.getName()) >= 1) return;
					}
					// From the second death on one life is taken; with Lifes 3 the counts go 2, 1,
					// 0, so the third death ends the match for this player.
					if(plugin.death.get(p.getName()) >= 1 ) {
						plugin.death.put(p.getName(), plugin.death.get(p.getName()) - 1);
						p.sendMessage(oitb + plugin.getMessage("Player-Death-In-Life-Mode").replaceAll("%lifes%", plugin.death.get(p.getName())+""));
					}
					// At zero the player loses. This clear runs before the two-tick kit task, and
					// the leave command runs at three ticks, after that task.
					if(plugin.death.get(p.getName()) == 0) {
						p.sendMessage(oitb + plugin.getMessage("Player-Lose"));
						p.getInventory().clear();
						p.getInventory().setArmorContents(null);
						plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
		  						p.performCommand("oitb leave");
							}}, 3L);	
						return;
					}
				}

            
            
   }
		}
	@EventHandler
	   public void onPlayerOpenShop(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if(plugin.game.contains(p.getName())) {
			if(p.getItemInHand().getType() == Material.EMERALD)  {
				if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				p.performCommand("oitb shop");
				p.playSound(p.getLocation(), Sound.NOTE_PLING, 5.0F, 5.0F);
				}
			}	
		}
	}
	   @EventHandler 
	   public void onKitBuy(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		   if (e.getInventory().getName().equalsIgnoreCase(ChatColor.AQUA+""+ChatColor.MAGIC+"!!"+ChatColor.GOLD+ " Upgrades Shop " +ChatColor.AQUA +ChatColor.MAGIC +"!!")) {
			// Only raw slots 0 to 53 are handled; clicks outside the window report a negative raw
			// slot and are ignored.
			if (e.getRawSlot() < 54 && e.getRawSlot() >-1){
				ItemStack itemclicked = e.getCurrentItem();
				e.setCancelled(true);
				if (itemclicked.getType() == Material.GOLD_SWORD ) {
					plugin.checkBuy(p,"sword","Gold Sword","GoldSword-Price");
					return;
				}
				if (itemclicked.getType() == Material.STONE_SWORD ) {		
				// The token check comes first, so a player without enough tokens hears that even
				// if they already own the stone sword.
				if(plugin.getTokens(p) >= plugin.getConfig().getInt("StoneSword-Price" )) {
				if(plugin.useMySQL()) {
				      int swordLevel;
				      try {
				          Connection c = plugin.getMySQLConnection();
				          String prefix = plugin.getConfig().getString("table-prefix");
				          PreparedStatement sql = c.prepareStatement("SELECT sword FROM "+prefix+" WHERE player_name = ?;");
				          sql.setString(1, p.getName());
				          ResultSet swordResult = sql.executeQuery();
				          swordResult.next();
				          	swordLevel = swordResult.getInt("sword");
				          c.close();
					    	sql.close();
					    	swordResult.close();
				      	} 
				      catch (SQLException ex) {
				          ex.printStackTrace();
				          // A failed read buys nothing.
				          return;
				      }
				      // Only level 1 upgrades to 2; level 0, no gold sword yet, and level 2,
				      // already stone, both get Already-Purchased-Upgrade.
				      if(swordLevel == 1) {
				      try {
				          Connection c = plugin.getMySQLConnection();
				          String prefix = plugin.getConfig().getString("table-prefix");
				          PreparedStatement updater = c.prepareStatement("UPDATE "+prefix+" SET "+"sword"+"=? WHERE player_name = ?;");
				                  updater.setInt(1,2);
				                  updater.setString(2, p.getName());
				                  updater.executeUpdate();
				          c.close();
				          updater.close();
				      	} 
				      catch (SQLException ex) {
				          ex.printStackTrace();
				          return;
				      }
				      // Tokens are taken only after the update succeeded.
				      plugin.removeTokens(p, plugin.getConfig().getInt("StoneSword-Price"));
				      plugin.savePlayersConfig();
				      p.closeInventory();
				      p.sendMessage(oitb + plugin.getMessage("Purchase-Upgrade")
				      								.replaceAll("%upgrade%", "Stone Sword"));
				      p.sendMessage(oitb + plugin.getMessage("Purchase-Upgrade-Cost-Notify")
				    		  							.replaceAll("%price%", plugin.getConfig().getInt("StoneSword-Price")+"")
				    		  							.replaceAll("%playertokens%", plugin.getTokens(p)+"")
				    		  							.replaceAll("%upgrade%", "Stone Sword"));
						// The scoreboard is refreshed in its game or lobby form depending on
						// whether the player's arena is running.
						Arena arena = plugin.getArena(plugin.pmap.get(p.getName()));
						if (arena != null) {
							if (arena.isInGame()) {
								plugin.updateScoreboard(p);
							}
							else {
								plugin.updateScoreboardLobby(p);
							}
						}
				      }
				      else {
				  	   p.sendMessage(oitb+plugin.getMessage("Already-Purchased-Upgrade"));
				      }
				}
				else {
		         // File storage makes the same level check and subtracts the price from Tokens
		         // directly; 50 tokens and a price of 30 leave 20.
		         if(plugin.getPlayersConfig().getInt("Players." + p.getName() + ".sword") == 1) {
		          	plugin.getPlayersConfig().set("Players."+p.getName()+".sword", 2);
		          	plugin.getPlayersConfig().set("Players."+p.getName()+".Tokens", plugin.getPlayersConfig().getInt("Players."+p.getName()+".Tokens") - plugin.getConfig().getInt("StoneSword-Price"));
		    	    plugin.savePlayersConfig();
		    	    p.closeInventory();
		    	    p.sendMessage(oitb + plugin.getMessage("Purchase-Upgrade")
					      				.replaceAll("%upgrade%", "Stone Sword"));
		    	    p.sendMessage(oitb + plugin.getMessage("Purchase-Upgrade-Cost-Notify")
													.replaceAll("%price%", plugin.getConfig().getInt("StoneSword-Price")+"")
													.replaceAll("%playertokens%", plugin.getPlayersConfig().getInt("Players." + p.getName() + ".Tokens")+"")
													.replaceAll("%upgrade%", "Stone Sword"));
					Arena arena = plugin.getArena(plugin.pmap.get(p.getName()));
					if (arena != null) {
						if (arena.isInGame()) {
							plugin.updateScoreboard(p);
						}
						else {
							plugin.updateScoreboardLobby(p);
						}
					}
		      }
		      else {
			   p.sendMessage(oitb+plugin.getMessage("Already-Purchased-Upgrade"));
		     }
				}
		 }	
				else {
					p.sendMessage(oitb+plugin.getMessage("Not-Enough-Tokens"));
				}
				return;
			}
				if (itemclicked.getType() == Material.GOLD_CHESTPLATE) {
							plugin.checkBuy(p,"chestplate","Gold Chestplate","GoldChestplate-Price");
							return;
					}
				if (itemclicked.getType() == Material.ARROW) {
					plugin.checkBuy(p,"arrows","Double Arrow","DoubleArrow-Price");
					return;
			  }
				if (itemclicked.getType() == Material.MELON) {
					plugin.checkBuy(p,"healonkill","Health Perk","HealthPerk-Price");
					return;
			  }
				if (itemclicked.getType() == Material.TNT) {
					plugin.checkBuy(p,"bomber","Bomber Perk","BomberPerk-Price");
					return;
			  }
				
			}
		}
	}
	   @EventHandler
	   public void onBombExpload(EntityExplodeEvent e) {
	     Entity entity = e.getEntity();
	     if (entity != null)
	    	 if (entity.hasMetadata("tnts")) {
	    		 e.blockList().clear();
	    	 }
	   }
}
