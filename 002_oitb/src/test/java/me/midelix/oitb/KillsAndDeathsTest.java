/*
 * Checks what a death does in a running game: an arrow kills at once, the killer gets tokens and
 * exp, the victim respawns with the kit, and kills or lifes decide the winner. play() starts the
 * server with the given config.yml lines, builds arena a with min 2 and max 4, and runs Steve and
 * Alex through the countdown. kill() fires one arrow per loop and lets half a second pass each
 * time. stat() reads players.yml from disk on each call, so every check sees what the plugin has
 * saved so far.
 */
package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class KillsAndDeathsTest extends PluginTest {
	Player steve;
	Player alex;

	/** Steve and Alex in a running game of arena a, after the given settings and players.yml lines. */
	void play(String type, String... settings) throws Exception {
		start(settings);
		arena("a", 2, 4, type);
		steve = server.join("Steve");
		alex = server.join("Alex");
		game("a", steve, alex);
	}

	/**
	 * A key missing from players.yml reads as 0, as getInt defaults to.
	 */
	int stat(String player, String key) {
		return file("players.yml").getInt("Players." + player + "." + key);
	}

	/**
	 * Each shot is followed by 10 ticks, so a loop of n kills spans n × 10 ticks.
	 */
	void kill(Player killer, Player victim, int times) {
		for (int i = 0; i < times; i++) {
			server.shoot(killer, victim);
			seconds(0.5);
		}
	}

	@Test
	void anArrowKillsAtOnceAndRewardsTheKiller() throws Exception {
		play("kills");
		// One shot is a kill: Steve gets 5 tokens, a kill and 10 exp, and Alex a death.
		server.shoot(steve, alex);
		assertEquals(List.of(5, 1, 10, 1), List.of(stat("Steve", "Tokens"), stat("Steve", "Kills"), stat("Steve", "Exp"), stat("Alex", "Death")));
		assertTrue(said(steve).contains("[OITB] You have earned 5 Tokens for killing Alex and 10 Exp!"));
		assertTrue(said(alex).contains("[OITB] you have been killed by Steve"));
		// The usual "shot by" death line is not printed to the console.
		assertFalse(consoleSaid().contains("Alex was shot by Steve"));
		// Steve still holds one arrow in slot 2 after firing his only one.
		assertEquals("ARROW x1", steve.getInventory().getItem(2).toString());
		assertEquals(1, sidebar(steve, "Killstreak"));
		// Two ticks later Alex is back at a spawn with full health and the plain kit.
		seconds(0.1);
		PlayerInventory inv = alex.getInventory();
		assertEquals(List.of(Material.BOW, Material.WOOD_SWORD, Material.ARROW, Material.EMERALD, Material.LEATHER_CHESTPLATE),
				List.of(inv.getItem(0).getType(), inv.getItem(1).getType(), inv.getItem(2).getType(), inv.getItem(8).getType(), inv.getArmorContents()[2].getType()));
		assertEquals(20, alex.getHealth());
		assertTrue(List.of(20, 30).contains(alex.getLocation().getBlockX()));
	}

	@Test
	void arrowsOutsideAGameDoNotKillAndVipsEarnDouble() throws Exception {
		play("kills");
		Player carl = server.join("Carl");
		carl.getInventory().addItem(new ItemStack(Material.ARROW));
		// Carl is not in a game, so his arrow only does its 6 damage, 20 to 14.
		server.shoot(carl, steve);
		assertEquals(14, steve.getHealth());
		// Holding oitb.vip doubles the reward: 10 tokens and 20 exp.
		alex.addPermission("oitb.vip");
		server.shoot(alex, steve);
		assertEquals(10, stat("Alex", "Tokens"));
		assertTrue(said(alex).contains("[OITB] You have earned 10 Tokens for killing Steve and 20 Exp (x2)!"));
	}

	@Test
	void killsToWinEndsTheGameAndRewardsTheWinner() throws Exception {
		// Leveling is off so a rank-up reward cannot change the token total.
		play("kills", "Kills-To-Win: 5", "Leveling-Up-Enabled: false");
		kill(steve, alex, 4);
		// Four kills in a row pass a streak of 3, which is announced to the other player.
		assertTrue(said(alex).contains("[OITB] Steve is on a killstreak of 3!"));
		assertEquals(0, stat("Steve", "Wins"));
		kill(steve, alex, 1);
		assertTrue(said(alex).containsAll(List.of("[OITB] Steve got 5 kills!", "[OITB] The winner of the arena a is Steve with a score of 5")));
		assertTrue(said(steve).contains("[OITB] You have earned 20 Tokens for winning"));
		// 5 kills × 5 tokens = 25, plus 20 for winning, gives 45.
		assertEquals(List.of(1, 45), List.of(stat("Steve", "Wins"), stat("Steve", "Tokens")));
		// The win took both players out of the game.
		type(alex, "/oitb leave");
		assertEquals("[OITB] You are not in any game!", last(alex));
	}

	@Test
	void inALifesArenaAPlayerIsOutAfterLifesDeathsAndTheLastOneWins() throws Exception {
		// With 2 lifes the first death leaves 1; the second leaves 0 and puts Alex out.
		play("lifes", "Lifes: 2");
		kill(steve, alex, 1);
		assertEquals("[OITB] You have 1 lifes left!", last(alex));
		kill(steve, alex, 1);
		assertTrue(said(alex).containsAll(List.of("[OITB] You have 0 lifes left!", "[OITB] You lost :(!", "[OITB] You have left the game!")));
		assertTrue(said(steve).contains("[OITB] The winner of the arena a is Steve!"));
		assertEquals(1, stat("Steve", "Wins"));
	}

	@Test
	void withOneLifeAPlayerIsOutAtTheFirstDeath() throws Exception {
		play("lifes", "Lifes: 1");
		kill(steve, alex, 1);
		assertTrue(said(alex).containsAll(List.of("[OITB] You lost :(!", "[OITB] You have left the game!")));
		assertTrue(said(steve).contains("[OITB] The winner of the arena a is Steve!"));
	}

	@Test
	void theWinnerIsTheBestOfTheArenasOwnPlayers() throws Exception {
		start("Kills-To-Win: 2", "Lifes: 5");
		arena("a", 2, 4, "kills");
		arena("b", 2, 4, "lifes");
		steve = server.join("Steve");
		alex = server.join("Alex");
		Player carl = server.join("Carl");
		Player dan = server.join("Dan");
		// Carl and Dan fill arena b, a lifes arena where 5 lifes keep Dan in after 3 deaths. Then
		// Steve and Alex start arena a.
		type(carl, "/oitb join b");
		game("b", dan);
		game("a", steve, alex);
		kill(carl, dan, 3);
		// Carl's 3 kills in b are not counted in a: Steve wins a with 2, and the broadcast reaches
		// Dan in the other arena.
		kill(steve, alex, 2);
		assertEquals("[OITB] The winner of the arena a is Steve with a score of 2", last(dan));
		// A second game in a. After one kill Alex leaves, so Steve wins with his score of 1.
		game("a", steve, alex);
		kill(steve, alex, 1);
		type(alex, "/oitb leave");
		assertEquals("[OITB] The winner of the arena a is Steve with a score of 1", last(dan));
	}

	@Test
	void aKillsWinnerRanksUpWithTheWinExp() throws Exception {
		// 4 kills × 10 exp = 40 is under the 50 a Newbie needs; the 25 exp of the win takes Steve
		// to 65, past it.
		play("kills", "Kills-To-Win: 4");
		kill(steve, alex, 4);
		assertEquals("Starter", file("players.yml").getString("Players.Steve.Rank"));
	}

	/**
	 * Records the block list of each explosion while registered.
	 */
	public static class Explosions implements Listener {
		final List<List<Block>> seen = new ArrayList<List<Block>>();

		@EventHandler
		public void onExplode(EntityExplodeEvent e) {
			seen.add(e.blockList());
		}
	}

	@Test
	void theHealthPerkHealsTheKillerAndTheBomberTntBreaksNoBlocks() throws Exception {
		start();
		YamlConfiguration players = file("players.yml");
		// Steve gets the healing upgrade and Alex the bomber upgrade straight in players.yml, read
		// after the reload.
		players.set("Players.Steve.healonkill", 1);
		players.set("Players.Alex.bomber", 1);
		players.save(new File(folder, "plugins/OneInTheBattle/players.yml"));
		type(admin, "/oitb reload");
		arena("a", 2, 4, "kills");
		steve = server.join("Steve");
		alex = server.join("Alex");
		game("a", steve, alex);
		// Registered only after the game starts, so any explosion counted comes from the kill.
		Explosions explosions = new Explosions();
		server.getPluginManager().registerEvents(explosions, null);
		// A stone floor right under Alex's feet is where an explosion would break blocks.
		Block floor = alex.getWorld().getBlockAt(alex.getLocation().getBlockX(), alex.getLocation().getBlockY() - 1, alex.getLocation().getBlockZ());
		floor.setType(Material.STONE);
		// The kill takes Steve from 5 back to the full 20.
		steve.setHealth(5);
		server.shoot(steve, alex);
		assertEquals(20, steve.getHealth());
		assertTrue(said(steve).contains("[OITB] Your health perk healed you!"));
		assertTrue(said(alex).contains("[OITB] Boom!"));
		seconds(2);
		// Exactly one explosion happened, and its block list was empty.
		assertEquals(List.of(List.of()), explosions.seen);
		assertEquals(Material.STONE, floor.getType());
	}

	@Test
	void aNewbieRanksUpOnlyWhenNoExpIsStillNeeded() throws Exception {
		play("kills");
		// 3 kills give 30 exp, under the 50 needed, so the rank stays Newbie.
		kill(steve, alex, 3);
		assertEquals("Newbie", file("players.yml").getString("Players.Steve.Rank"));
		kill(steve, alex, 2);
		assertEquals("Starter", file("players.yml").getString("Players.Steve.Rank"));
		// 5 kills: 50 exp reaches the mark, and 5 × 5 = 25 tokens plus the 50 level-up reward
		// gives 75.
		assertEquals(75, stat("Steve", "Tokens"));
		assertTrue(said(steve).contains("[OITB] Congrats! you just leveled up into Starter and earned 50"));
		assertTrue(consoleSaid().contains("[OITB] Steve just leveled up into Starter"));
	}
}
