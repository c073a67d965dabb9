/*
 * Checks the rules the plugin enforces on players inside an arena, each time beside Alex, who does
 * the same outside. Before each test arena a gets a minimum of 3, so Steve, alone in it, stays in
 * the lobby without a countdown, and 2 ticks let his kit arrive. act() runs one player through
 * breaking, placing, hunger, dropping and picking up, and the test then compares both players.
 * Other tests cover fall damage and arrow hits, command filtering, the rank prefix in chat, and
 * quitting the server.
 */
package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RulesTest extends PluginTest {
	Player steve;
	Player alex;

	@BeforeEach
	void steveInArenaAlexOutside() throws Exception {
		start();
		arena("a", 3, 4, "kills");
		steve = server.join("Steve");
		alex = server.join("Alex");
		type(steve, "/oitb join a");
		seconds(0.1);
	}

	/**
	 * The bow in slot 0 is the item the drop and pickup steps are seen through.
	 */
	void act(Player p, Block stone) {
		p.getInventory().setItem(0, new ItemStack(Material.BOW));
		server.breakBlock(p, stone);
		server.place(p, server.getWorld("world").getBlockAt(4, 60, 4), Material.STONE);
		server.hunger(p);
		server.drop(p);
		server.pickup(p, new ItemStack(Material.STONE));
	}

	@Test
	void noBlocksHungerDroppingOrPickingUpInAnArena() {
		Block stone = server.getWorld("world").getBlockAt(3, 60, 3);
		stone.setType(Material.STONE);
		act(steve, stone);
		// In the arena the stone stays and nothing is placed at 4 60 4; outside, Alex breaks one
		// and places the other.
		assertEquals(List.of(Material.STONE, Material.AIR), List.of(stone.getType(), server.getWorld("world").getBlockAt(4, 60, 4).getType()));
		assertEquals(20, steve.getFoodLevel());
		// Steve keeps his bow and emerald and gets no picked-up stone in slot 2.
		assertEquals(List.of(Material.BOW, Material.EMERALD), List.of(steve.getInventory().getItem(0).getType(), steve.getInventory().getItem(1).getType()));
		assertNull(steve.getInventory().getItem(2));
		assertEquals("[OITB] You cant drop items in game!", last(steve));
		act(alex, stone);
		assertEquals(List.of(Material.AIR, Material.STONE), List.of(stone.getType(), server.getWorld("world").getBlockAt(4, 60, 4).getType()));
		assertEquals(19, alex.getFoodLevel());
		// Alex's bow left slot 0 with the drop, and the picked-up stone took its place.
		assertEquals(Material.STONE, alex.getInventory().getItem(0).getType());
	}

	@Test
	void noFallDamageInAnArenaAndAHitInItsLobbyProtectsFor50Ticks() {
		server.fall(steve, 6);
		server.fall(alex, 6);
		// A 6 block fall hurts only Alex, taking him from 20 to 14.
		assertEquals(List.of(20.0, 14.0), List.of(steve.getHealth(), alex.getHealth()));
		alex.getInventory().addItem(new ItemStack(Material.ARROW, 2));
		// A shot at tick 49 leaves Steve at 20; one tick later the second shot does 6.
		server.tick(49);
		server.shoot(alex, steve);
		assertEquals(20, steve.getHealth());
		server.tick(1);
		server.shoot(alex, steve);
		assertEquals(14, steve.getHealth());
	}

	@Test
	void onlyOitbAndWhitelistedCommandsInAnArenaOpsExempt() {
		type(steve, "/spawn");
		// Steve is in an arena and not op, so /spawn is refused.
		assertEquals("[OITB] You cant use none OneInTheBattle commands In-Game!", last(steve));
		// /msg passes the filter and reaches the server, which answers as it does Alex's /spawn
		// from outside.
		type(steve, "/msg Alex hi");
		type(alex, "/spawn");
		assertEquals(List.of("Unknown command. Type \"/help\" for help.", "Unknown command. Type \"/help\" for help."), List.of(last(steve), last(alex)));
		// The long command name is allowed in the arena too.
		type(steve, "/OneInTheBattle list");
		assertEquals("[OITB] a - WAITING - (1/4)", last(steve));
		// Admin is op, so his /spawn passes the filter even inside the arena.
		type(admin, "/oitb join a");
		type(admin, "/spawn");
		assertEquals("Unknown command. Type \"/help\" for help.", last(admin));
	}

	@Test
	void theRankPrefixInChat() {
		// The % checks that chat text is carried through the chat format unchanged.
		type(steve, "100% sure");
		type(alex, "hi");
		// Steve, in the arena, gets his rank in front of his name; Alex, outside, does not.
		assertEquals(List.of("<[Newbie] Steve> 100% sure", "<Alex> hi"), said(admin).subList(said(admin).size() - 2, said(admin).size()));
	}

	@Test
	void quittingTheServerTakesAPlayerOutOfTheArena() {
		server.quit(steve);
		type(admin, "/oitb list");
		// Quitting left the arena empty.
		assertEquals("[OITB] a - WAITING - (0/4)", last(admin));
		server.join("Steve");
		type(steve, "/oitb leave");
		assertEquals("[OITB] You are not in any game!", last(steve));
		// The left-the-game message came at the quit, not at the later leave.
		assertTrue(said(steve).contains("[OITB] You have left the game!"));
	}
}
