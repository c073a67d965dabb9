/*
 * Drives the plugin's /oitb commands end to end. Each test types commands as the op Admin or as
 * the joined players Steve and Alex, then checks the last chat line, the YAML files in the data
 * folder, sidebars, inventories and positions. Arenas come from arena(), which sets the lobby at
 * 10.5 64 10.5 and spawns at x 20 and 30, and game() joins players and waits out the 30 second
 * countdown. Time passes only through seconds() at 20 ticks a second, so every countdown and
 * end-timer check rests on those tick counts. Config changes go through edit(), which writes the
 * file and then reloads.
 */
package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Players are fresh per test because players() starts a new server before each one.
 */
class CommandsTest extends PluginTest {
	Player steve;
	Player alex;

	/**
	 * start() must run first, since it creates the server and joins Admin, whom edit() and arena()
	 * type as.
	 */
	@BeforeEach
	void players() throws Exception {
		start();
		steve = server.join("Steve");
		alex = server.join("Alex");
	}

	/**
	 * Loads the current file, changes one path and writes it back to the plugin's data folder,
	 * then has the op Admin run /oitb reload so the plugin reads the new value. The reload reply
	 * is Admin's last line afterwards.
	 */
	void edit(String name, String path, Object value) throws Exception {
		YamlConfiguration yml = file(name);
		yml.set(path, value);
		yml.save(new File(folder, "plugins/OneInTheBattle/" + name));
		type(admin, "/oitb reload");
	}

	@Test
	void helpListsTheCommandsAndUnknownWordsAreRefused() {
		// The help is several lines, so only one of them is looked for.
		type(steve, "/oitb");
		assertTrue(said(steve).contains("[OITB] /oitb Join - Join Arena Command!"));
		// /oneinthebattle reaches the same command as /oitb; an unknown first word gets the
		// refusal.
		type(steve, "/oneinthebattle dance");
		assertEquals("[OITB] Unknown command! use /oitb for a list of commands!", last(steve));
	}

	@Test
	void createWritesTheArena() {
		// The name is given as "Dome" but stored and echoed as "dome".
		type(admin, "/oitb create Dome 2 4 lifes");
		assertEquals("[OITB] You have created the arena dome", last(admin));
		YamlConfiguration arenas = file("arenas.yml");
		// Compares the six stored values at once, in this order: Enabled, minPlayers, maxPlayers,
		// type, then the defaults timer 30 and endTimer 300.
		assertEquals(List.of(true, 2, 4, "lifes", 30, 300), List.of(arenas.getBoolean("Arenas.dome.Enabled"), arenas.getInt("Arenas.dome.minPlayers"),
				arenas.getInt("Arenas.dome.maxPlayers"), arenas.getString("Arenas.dome.type"), arenas.getInt("Arenas.dome.timer"), arenas.getInt("Arenas.dome.endTimer")));
	}

	@Test
	void createRefusesBadInput() {
		// Arena a exists first so the duplicate case has something to clash with; typing it as "A"
		// shows the clash ignores case.
		type(admin, "/oitb create a 2 4 kills");
		// Each case breaks exactly one field of an otherwise valid create, so the answer names
		// that field: missing type, taken name, non-numeric min, min below 2, non-numeric max,
		// unknown type.
		String[][] cases = { { "create b 2 4", "[OITB] Usage: /oitb create <Arena-Name> <minPlayers> <maxPlayers> <Type>" },
				{ "create A 2 4 kills", "[OITB] This arena already exists!" }, { "create b x 4 kills", "[OITB] Min players must be a number!" },
				{ "create b 1 4 kills", "[OITB] Min players must be 2 or more!" }, { "create b 2 x kills", "[OITB] Max players must be a number!" },
				{ "create b 2 4 teams", "[OITB] The arena type must be KILLS or LIFES" } };
		answers(admin, cases);
		type(steve, "/oitb create b 2 4 kills");
		assertEquals("[OITB] You dont have permission to do this!", last(steve));
		// Only a is stored, so none of the refused creates and not Steve's unpermitted one wrote
		// an arena.
		assertEquals(1, file("arenas.yml").getConfigurationSection("Arenas").getKeys(false).size());
	}

	@Test
	void setlobbyAndAddspawnStoreWhereThePlayerStands() {
		arena("a", 2, 4, "kills");
		YamlConfiguration arenas = file("arenas.yml");
		assertEquals("world", arenas.getString("Arenas.a.lobby.world"));
		// get() returns the raw stored value, so 10.5 shows the lobby keeps the fraction rather
		// than a block coordinate.
		assertEquals(10.5, arenas.get("Arenas.a.lobby.x"));
		// Spawns are numbered from 1 in the order they were added, at x 20 and then 30.
		assertEquals(List.of(20, 30), List.of(arenas.getInt("Arenas.a.spawnpoints.1.x"), arenas.getInt("Arenas.a.spawnpoints.2.x")));
		assertTrue(said(admin).contains("[OITB] You have added the spawn 2 To the arena a"));
		type(admin, "/oitb addspawn nowhere");
		assertEquals("[OITB] Couldn't find that arena!", last(admin));
		// The console sends the command without a slash and cannot set a lobby, having no
		// position.
		server.dispatchCommand(server.getConsoleSender(), "oitb setlobby a");
		assertEquals("[OITB] This command may only be used by a player!", consoleSaid().get(consoleSaid().size() - 1));
	}

	@Test
	void deleteRemovesTheArena() {
		arena("a", 2, 4, "kills");
		type(admin, "/oitb delete a");
		assertEquals("[OITB] The arena a has been deleted!", last(admin));
		assertFalse(file("arenas.yml").contains("Arenas.a"));
		type(admin, "/oitb delete a");
		assertEquals("[OITB] The arena a doesn't exist!", last(admin));
	}

	@Test
	void listShowsEachArenasStateAndPlayers() {
		type(steve, "/oitb list");
		// With no arenas yet, list answers with one line instead of an empty listing.
		assertEquals("[OITB] Couldn't find any arenas!", last(steve));
		arena("a", 2, 4, "kills");
		arena("b", 2, 4, "kills");
		type(admin, "/oitb disable b");
		type(steve, "/oitb join a");
		type(alex, "/oitb list");
		// The last two lines of the list: a holds Steve, so 1 of max 4 and WAITING; b is disabled
		// and empty.
		assertEquals(List.of("[OITB] a - WAITING - (1/4)", "[OITB] b - Disabled - (0/4)"), said(alex).subList(said(alex).size() - 2, said(alex).size()));
		type(alex, "/oitb join a");
		// Alex's join brings a to its minimum of 2, so one second later the countdown has it
		// Starting.
		seconds(1);
		type(admin, "/oitb list");
		assertTrue(said(admin).contains("[OITB] a - Starting - (2/4)"));
		// 30 more seconds end the 30 second countdown, so a is In-Game.
		seconds(30);
		type(admin, "/oitb list");
		assertTrue(said(admin).contains("[OITB] a - In-Game - (2/4)"));
	}

	@Test
	void aDisabledArenaRefusesJoinsUntilEnabled() {
		arena("a", 2, 4, "kills");
		arena("b", 2, 4, "kills");
		type(steve, "/oitb disable a");
		// Steve is not op, so disable is refused before it looks at the arena.
		assertEquals("[OITB] You dont have permission to do this!", last(steve));
		type(admin, "/oitb disable a");
		assertFalse(file("arenas.yml").getBoolean("Arenas.a.Enabled"));
		type(steve, "/oitb join a");
		assertEquals("[OITB] This arena is disabled!", last(steve));
		type(admin, "/oitb disable a");
		assertEquals("[OITB] The arena a is already disabled!", last(admin));
		// "All" disables and then enables every arena at once, which is why both a and b end up
		// enabled.
		type(admin, "/oitb disable All");
		type(admin, "/oitb enable All");
		assertTrue(file("arenas.yml").getBoolean("Arenas.a.Enabled") && file("arenas.yml").getBoolean("Arenas.b.Enabled"));
		type(steve, "/oitb join a");
		assertTrue(said(steve).contains("[OITB] You have joined the arena a"));
	}

	@Test
	void reloadRedrawsSidebarsAndTheBookKeepsFourPages() throws Exception {
		arena("a", 2, 4, "kills");
		type(steve, "/oitb join a");
		// Steve's tokens change on disk while he sits in the lobby; after the reload his sidebar
		// shows 40.
		edit("players.yml", "Players.Steve.Tokens", 40);
		assertEquals("[OITB] Config files has been reloaded!", said(admin).get(said(admin).size() - 1));
		assertEquals(40, sidebar(steve, "Tokens"));
		type(alex, "/oitb join a");
		// 0.1 seconds rounds to 2 ticks, enough for the joining kit to reach slot 0.
		seconds(0.1);
		assertEquals("WRITTEN_BOOK x1 (4 pages)", alex.getInventory().getItem(0).toString());
	}

	@Test
	void joinSavesThePlayerAndSendsThemToTheLobby() {
		// A minimum of 3 keeps two joins from starting a countdown. Steve stands at 5 70 5 holding
		// stone so the leave can be checked against them.
		arena("a", 3, 4, "kills");
		move(steve, 5, 70, 5).getInventory().addItem(new ItemStack(Material.STONE));
		// "A" finds arena a.
		type(steve, "/oitb join A");
		// The lobby at 10.5 64 10.5 gives block 10 64 10, and the exact x keeps its .5.
		assertEquals(List.of(10, 64, 10), List.of(steve.getLocation().getBlockX(), steve.getLocation().getBlockY(), steve.getLocation().getBlockZ()));
		assertEquals(10.5, steve.getLocation().getX());
		// The inventory is emptied at once; the book and emerald arrive only after the 2 ticks
		// below.
		assertNull(steve.getInventory().getItem(0));
		seconds(0.1);
		PlayerInventory inv = steve.getInventory();
		assertEquals(List.of(Material.WRITTEN_BOOK, Material.EMERALD), List.of(inv.getItem(0).getType(), inv.getItem(1).getType()));
		assertEquals(1, sidebar(steve, "Players"));
		type(alex, "/oitb join a");
		// With minimum 3 and two players in, 3 - 2 = 1 player is still needed.
		assertTrue(said(steve).containsAll(List.of("[OITB] Alex has joined the arena! (2/4)", "[OITB] 1 Players left until the game begins!")));
		type(steve, "/oitb leave");
		// Leaving gives back the stone and the height of 70 Steve joined from.
		assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
		assertEquals(70, steve.getLocation().getBlockY());
	}

	@Test
	void joinRefusesEachCase() throws Exception {
		// Arena a holds at most 2. nospawn has a lobby but no spawn, nolobby a spawn but no lobby,
		// and low has both.
		arena("a", 2, 2, "kills");
		type(admin, "/oitb create nospawn 2 4 kills");
		type(admin, "/oitb setlobby nospawn");
		type(admin, "/oitb create nolobby 2 4 kills");
		type(admin, "/oitb addspawn nolobby");
		type(admin, "/oitb create low 2 4 kills");
		type(admin, "/oitb setlobby low");
		type(admin, "/oitb addspawn low");
		// low's minimum is set to 1 in the file after creation, since create itself refuses
		// anything under 2.
		edit("arenas.yml", "Arenas.low.minPlayers", 1);
		String[][] cases = { { "join", "[OITB] Usage: /oitb join <Arena-Name>" }, { "join nowhere", "[OITB] Couldn't find that arena!" },
				{ "join nospawn", "[OITB] This arena doesn't have enough spawn points!" }, { "join nolobby", "[OITB] The lobby of this arena is not set!" },
				{ "join low", "[OITB] This arena Min players have been set incorrectly!" } };
		answers(steve, cases);
		steve.setGameMode(GameMode.CREATIVE);
		type(steve, "/oitb join a");
		assertEquals("[OITB] You can only join using the SURVIVAL gamemode!", last(steve));
		steve.setGameMode(GameMode.SURVIVAL);
		type(steve, "/oitb join a");
		// The first join succeeds; the second one is refused.
		type(steve, "/oitb join a");
		assertEquals("[OITB] You are already in a game!", last(steve));
		// Alex fills a to 2 of 2, which also starts its countdown.
		type(alex, "/oitb join a");
		Player vip = server.join("Vip");
		vip.addPermission("oitb.vip");
		// Carl lacks oitb.vip and is turned away from the full arena, while Vip holding it still
		// gets in as a third player.
		type(server.join("Carl"), "/oitb join a");
		assertEquals("[OITB] This arena is full!", last(server.getPlayer("Carl")));
		type(vip, "/oitb join a");
		assertTrue(said(vip).contains("[OITB] You have joined the arena a"));
		// The countdown has run out, so even with oitb.vip Carl is refused because the game is
		// running.
		seconds(30);
		server.getPlayer("Carl").addPermission("oitb.vip");
		type(server.getPlayer("Carl"), "/oitb join a");
		assertEquals("[OITB] This arena is in game!", last(server.getPlayer("Carl")));
	}

	@Test
	void theCountdownStartsTheGameWithEachPlayersKit() throws Exception {
		arena("a", 2, 4, "kills");
		// Replaces Alex's row in players.yml with upgrade levels of 1 for sword, arrows and
		// chestplate, then reloads.
		edit("players.yml", "Players.Alex", java.util.Map.of("sword", 1, "arrows", 1, "chestplate", 1));
		game("a", steve, alex);
		// The countdown says every second from 30 down to 1 before the start.
		assertTrue(said(steve).containsAll(List.of("[OITB] Game starting in 30", "[OITB] Game starting in 1", "[OITB] Game started!")));
		assertTrue(consoleSaid().contains("[OITB] The arena a is about to start in 30"));
		// Steve is sent to one of the two spawns, at x 20 or 30.
		assertTrue(List.of(20, 30).contains(steve.getLocation().getBlockX()));
		PlayerInventory s = steve.getInventory();
		// Steve has no upgrades, so he gets the plain kit: bow, wooden sword, arrow, emerald in
		// slot 8, and a leather chestplate at armour index 2, the chest slot in Bukkit's boots,
		// leggings, chestplate, helmet order.
		assertEquals(List.of(Material.BOW, Material.WOOD_SWORD, Material.ARROW, Material.EMERALD, Material.LEATHER_CHESTPLATE),
				List.of(s.getItem(0).getType(), s.getItem(1).getType(), s.getItem(2).getType(), s.getItem(8).getType(), s.getArmorContents()[2].getType()));
		PlayerInventory a = alex.getInventory();
		// Alex's level 1 upgrades give a gold sword, two arrows instead of one and a gold
		// chestplate.
		assertEquals(List.of(Material.GOLD_SWORD, "ARROW x2", Material.GOLD_CHESTPLATE),
				List.of(a.getItem(1).getType(), a.getItem(2).toString(), a.getArmorContents()[2].getType()));
		assertEquals(0, sidebar(steve, "Kills"));
	}

	@Test
	void leavingUnderMinPlayersCancelsTheCountdown() {
		arena("a", 2, 4, "kills");
		type(steve, "/oitb join a");
		type(alex, "/oitb join a");
		// One second in, the countdown is running with exactly the minimum of 2.
		seconds(1);
		// Steve switches to adventure so the leave can be seen setting survival back.
		steve.setGameMode(GameMode.ADVENTURE);
		type(steve, "/oitb leave");
		assertEquals(GameMode.SURVIVAL, steve.getGameMode());
		assertTrue(said(alex).contains("[OITB] Game has been cancelled! Not enough players"));
		// After a full countdown's worth of time the cancelled game never starts.
		seconds(30);
		assertFalse(said(alex).contains("[OITB] Game started!"));
		type(steve, "/oitb leave");
		assertEquals("[OITB] You are not in any game!", last(steve));
	}

	@Test
	void theLastPlayerLeftInAGameWins() {
		// A lifes arena; Steve starts at y 80 so his return there after the win can be checked.
		arena("a", 2, 4, "lifes");
		move(steve, 1, 80, 1);
		game("a", steve, alex);
		type(alex, "/oitb leave");
		// Alex leaving leaves Steve alone in the game, and he wins with 20 tokens and 25 exp.
		assertTrue(said(steve).containsAll(List.of("[OITB] The winner of the arena a is Steve!", "[OITB] You have earned 20 Tokens for winning and 25 Exp!")));
		assertEquals(List.of(1, 20), List.of(file("players.yml").getInt("Players.Steve.Wins"), file("players.yml").getInt("Players.Steve.Tokens")));
		assertEquals(80, steve.getLocation().getBlockY());
	}

	@Test
	void theEndTimerWarnsThenEndsTheGame() {
		arena("a", 2, 4, "kills");
		move(steve, 1, 80, 1);
		game("a", steve, alex);
		// game() already used the 30 second countdown. 299 more seconds bring warnings at 300, at
		// 240 and at 1, but not yet the end.
		seconds(299);
		assertTrue(said(steve).containsAll(List.of("[OITB] Game ending in 300 seconds!", "[OITB] Game ending in 240 seconds!", "[OITB] Game ending in 1 seconds!")));
		assertFalse(said(steve).contains("[OITB] Game has ended!"));
		// The 300th second ends the game and sends Steve back to y 80.
		seconds(1);
		assertTrue(said(steve).contains("[OITB] Game has ended!"));
		assertEquals(80, steve.getLocation().getBlockY());
		type(admin, "/oitb list");
		// After the end the arena is empty and WAITING again.
		assertEquals("[OITB] a - WAITING - (0/4)", last(admin));
	}

	@Test
	void forceStartAndStop() {
		arena("a", 2, 4, "kills");
		type(steve, "/oitb join a");
		// With only Steve in, a forced start is refused for being under the minimum of 2.
		type(admin, "/oitb start a");
		assertEquals("[OITB] This arena cant start with less than 2 players!", last(admin));
		type(alex, "/oitb join a");
		type(steve, "/oitb start a");
		assertEquals("[OITB] You dont have permission to do this!", last(steve));
		seconds(1);
		// Two players are counting down, not playing, so stop is refused.
		type(admin, "/oitb stop a");
		assertEquals("[OITB] This arena is not in game!", last(admin));
		// The forced start begins the game at once and tells the players Admin forced it.
		type(admin, "/oitb start a");
		assertTrue(said(steve).containsAll(List.of("[OITB] Game started!", "[OITB] Admin have forced this arena to start!")));
		seconds(1);
		type(admin, "/oitb start a");
		assertEquals("[OITB] This arena have already started!", last(admin));
		type(admin, "/oitb stop a");
		assertTrue(said(alex).contains("[OITB] Game has ended!"));
		// The countdown that the forced start cut short leaves the arena free for the next one.
		type(steve, "/oitb join a");
		type(alex, "/oitb join a");
		seconds(30);
		type(admin, "/oitb list");
		assertEquals("[OITB] a - In-Game - (2/4)", last(admin));
	}

	@Test
	void statsShowOwnAndAnotherPlayers() {
		// Steve's stats to himself come without the [OITB] prefix; another player's stats, asked
		// for by name, carry it.
		type(admin, "/oitb tokens set Steve 7");
		type(steve, "/oitb stats");
		// Newbie is the starting rank, and 50 exp is needed to level up.
		assertTrue(said(steve).containsAll(List.of("Kills: 0", "Tokens: 7", "Wins: 0", "Rank: Newbie", "Exp to level up: 50")));
		type(alex, "/oitb stats Steve");
		assertTrue(said(alex).containsAll(List.of("[OITB] Tokens: 7", "[OITB] Rank: Newbie")));
		type(alex, "/oitb stats Nobody");
		assertEquals("[OITB] Couldn't find that player!", last(alex));
	}

	@Test
	void tokensAddSetAndRemove() {
		type(admin, "/oitb tokens add Steve 10");
		type(admin, "/oitb tokens set Alex 50");
		// Alex: set 50, then remove 20, leaves 30, and he is told of the loss. Steve had no row,
		// so add 10 gives 10.
		type(admin, "/oitb tokens remove Alex 20");
		assertEquals(List.of(10, 30), List.of(file("players.yml").getInt("Players.Steve.Tokens"), file("players.yml").getInt("Players.Alex.Tokens")));
		assertEquals("[OITB] You have lost 20 Tokens !!", last(alex));
		// Each case leaves out or spoils one argument: no player, an unknown player, no amount, a
		// non-numeric amount.
		String[][] cases = { { "tokens add", "[OITB] Please specify a player!" }, { "tokens set Nobody 5", "[OITB] Couldn't find that player!" },
				{ "tokens remove Steve", "[OITB] Please specify tokens amount!" }, { "tokens add Steve lots", "[OITB] This is not a number!" } };
		answers(admin, cases);
		type(steve, "/oitb tokens add Steve 5");
		assertEquals("[OITB] You dont have permission to do this!", last(steve));
	}

	@Test
	void theGlobalLobby() {
		type(steve, "/oitb lobby");
		assertEquals("[OITB] Global lobby have not been set yet!", last(steve));
		// Admin stands at 100.7 65 -3.2 and the raw x is stored with its fraction.
		type(move(admin, 100.7, 65, -3.2), "/oitb setgloballobby");
		assertEquals(100.7, file("config.yml").get("Global-Lobby.x"));
		type(steve, "/oitb lobby");
		// The lobby teleport keeps all three fractional coordinates, not block centres.
		assertEquals(List.of(100.7, 65.0, -3.2), List.of(steve.getLocation().getX(), steve.getLocation().getY(), steve.getLocation().getZ()));
		arena("a", 2, 4, "kills");
		type(alex, "/oitb join a");
		// Alex is waiting in arena a, which counts as in game for this refusal.
		type(alex, "/oitb lobby");
		assertEquals("[OITB] You cant go to lobby while in game!", last(alex));
	}
}
