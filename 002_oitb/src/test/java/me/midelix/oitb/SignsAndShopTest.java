/*
 * Checks the plugin's signs and its upgrade shop. sign() places a sign at x 64 0 with its four
 * lines given as one string split on |; the -1 keeps trailing empty lines. lines() reads them back
 * without colours. Join, leave, stats and shop signs act on right-click, and a join sign's arena,
 * state and count are kept up to date. The shop is an inventory of offers that shows only what is
 * not yet bought, with price and affordability in the lore. shop() opens it through the command
 * and lists its item types, and buy() clicks the slot of a given type.
 */
package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SignsAndShopTest extends PluginTest {
	Player steve;

	@BeforeEach
	void arenaAndPlayer() throws Exception {
		start();
		arena("a", 2, 4, "kills");
		steve = server.join("Steve");
	}

	Block sign(Player p, int x, String text) {
		Block block = server.getWorld("world").getBlockAt(x, 64, 0);
		// The split always yields four lines here, since every text in these tests has three |.
		server.placeSign(p, block, text.split("\\|", -1));
		return block;
	}

	static List<String> lines(Block block) {
		Sign sign = (Sign) block.getState();
		return stripped(List.of(sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3)));
	}

	/** What the open shop offers, by type. */
	List<Material> shop(Player p) {
		// Reads the offers right after the command has opened the shop.
		type(p, "/oitb shop");
		return offers(p);
	}

	/** The types in the player's open inventory. */
	static List<Material> offers(Player p) {
		List<Material> offers = new ArrayList<Material>();
		// Empty slots are skipped, so a list index is a slot only while the shop has no gaps
		// before it.
		for (ItemStack item : p.getOpenInventory().getContents()) {
			if (item != null) {
				offers.add(item.getType());
			}
		}
		return offers;
	}

	void buy(Player p, Material upgrade) {
		// indexOf is -1 when the type is not offered, and that -1 is passed on as the slot.
		server.clickSlot(p, shop(p).indexOf(upgrade));
	}

	@Test
	void aJoinSignIsStoredAndKeptCurrent() {
		Block block = sign(admin, 5, "[OITB]|join|A|");
		// The arena name "A" is shown in lowercase, with its state and count of 0 out of max 4.
		assertEquals(List.of("[OITB]", "a", "Join-able", "0/4"), lines(block));
		assertEquals(5, file("signs.yml").getInt("Signs.a.x"));
		server.rightClick(steve, block);
		assertTrue(said(steve).contains("[OITB] You have joined the arena a"));
		// Steve's join by right-click raised the count to 1/4.
		assertEquals("1/4", lines(block).get(3));
		type(admin, "/oitb disable a");
		assertEquals("Disabled", lines(block).get(2));
		Block second = sign(admin, 6, "[OITB]|join|a|");
		// Arena a already has a sign, so the second is refused and marked Incorrect.
		assertEquals("[OITB] You may only have 1 join sign per arena", last(admin));
		assertEquals("Incorrect", lines(second).get(2));
		// Breaking the stored sign removes its entry from signs.yml.
		server.breakBlock(admin, block);
		assertEquals("[OITB] You have removed the join sign!", last(admin));
		assertFalse(file("signs.yml").contains("Signs.a"));
	}

	@Test
	void leaveStatsAndShopSignsAndWrongText() {
		// A leave sign needs no arena, and its word is stored in lowercase.
		assertEquals(List.of("[OITB]", "leave", "", ""), lines(sign(admin, 1, "[OITB]|Leave||")));
		assertEquals("[OITB] You have created a leave sign!", last(admin));
		assertEquals("Incorrect", lines(sign(admin, 2, "[OITB]|dance||")).get(1));
		assertEquals("Incorrect", lines(sign(admin, 3, "[OITB]|join||")).get(2));
		assertEquals(List.of("[OITB]", "join", "Incorrect", ""), lines(sign(admin, 4, "[OITB]|join|nowhere|")));
		assertEquals("[OITB] Incorrect arena name! please use /oitb list to show a list of arena names that you can use", last(admin));
		// Steve lacks permission, so his sign's first line is replaced.
		assertEquals("No Permission!", lines(sign(steve, 5, "[OITB]|join|a|")).get(0));
		// A sign not starting with [OITB] is left as written.
		assertEquals(List.of("hello", "", "", ""), lines(sign(steve, 6, "hello|||")));
	}

	@Test
	void rightClickingSignsJoinsLeavesShowsStatsAndOpensTheShop() {
		Block join = sign(admin, 1, "[OITB]|join|a|");
		Block leave = sign(admin, 2, "[OITB]|leave||");
		server.rightClick(steve, leave);
		// The leave sign answers like the command when Steve is in no game.
		assertEquals("[OITB] You are not in any game!", last(steve));
		server.rightClick(steve, sign(admin, 3, "[OITB]|stats||"));
		assertTrue(said(steve).contains("Tokens: 0"));
		server.rightClick(steve, sign(admin, 4, "[OITB]|shop||"));
		assertEquals("\u00a7b\u00a7k!!\u00a76 Upgrades Shop \u00a7b\u00a7k!!", steve.getOpenInventory().getName());
		server.rightClick(steve, join);
		server.rightClick(steve, leave);
		// Two ticks pass after the leave before checking its last line.
		seconds(0.1);
		assertEquals("[OITB] You have left the game!", said(steve).get(said(steve).size() - 1));
		type(admin, "/oitb delete a");
		// The sign stays after the arena is deleted, but now finds nothing.
		server.rightClick(steve, join);
		assertEquals("[OITB] Couldn't find that arena!", last(steve));
	}

	@Test
	void theShopOffersWhatIsNotBoughtAndWhetherItIsAffordable() {
		type(admin, "/oitb tokens set Steve 60");
		// Offers come in this order: gold sword, gold chestplate, arrow, melon, TNT.
		assertEquals(List.of(Material.GOLD_SWORD, Material.GOLD_CHESTPLATE, Material.ARROW, Material.MELON, Material.TNT), shop(steve));
		// At 60 tokens the 50 token gold sword reads Click to buy; the chestplate beside it reads
		// Not enough tokens.
		assertEquals("GOLD_SWORD x1 \"Gold-Sword Upgrade\" Price: 50 / Gives the player a gold sword instead of a wooden sword /  / Click to buy!",
				steve.getOpenInventory().getItem(0).toString());
		assertTrue(steve.getOpenInventory().getItem(1).toString().endsWith(" / Not enough tokens!"));
	}

	@Test
	void buyingEachUpgradeInTurnUntilAllAreBought() {
		// 675 tokens pay for every upgrade in turn, leaving 0.
		type(admin, "/oitb tokens set Steve 675");
		buy(steve, Material.GOLD_SWORD);
		// A purchase closes the shop.
		assertNull(steve.getOpenInventory());
		assertEquals("[OITB] You have lost 50 for purchasing the Gold Sword Upgrade! you now have 625!", last(steve));
		// With the gold sword bought, the first offer becomes the stone sword, bought next as
		// sword level 2.
		assertEquals(Material.STONE_SWORD, shop(steve).get(0));
		buy(steve, Material.STONE_SWORD);
		for (Material upgrade : List.of(Material.GOLD_CHESTPLATE, Material.ARROW, Material.MELON, Material.TNT)) {
			buy(steve, upgrade);
		}
		assertEquals(List.of(2, 1, 1, 1, 1, 0), List.of(file("players.yml").getInt("Players.Steve.sword"), file("players.yml").getInt("Players.Steve.chestplate"),
				file("players.yml").getInt("Players.Steve.arrows"), file("players.yml").getInt("Players.Steve.healonkill"),
				file("players.yml").getInt("Players.Steve.bomber"), file("players.yml").getInt("Players.Steve.Tokens")));
		// With all bought, the shop shows only a pumpkin.
		assertEquals(List.of(Material.PUMPKIN), shop(steve));
	}

	@Test
	void buyingRefusesTooFewTokensAndASecondPurchase() {
		type(admin, "/oitb tokens set Steve 149");
		// 149 tokens are too few for the melon.
		buy(steve, Material.MELON);
		assertEquals("[OITB] You dont have enough tokens!", last(steve));
		type(steve, "/oitb shop");
		// Keeps the shop open before buying the 50 token gold sword in slot 0, which leaves 99.
		Inventory stale = steve.getOpenInventory();
		server.clickSlot(steve, 0);
		// Reopening that earlier view still offers the gold sword in slot 0, and the second click
		// is refused with tokens unchanged at 99.
		steve.openInventory(stale);
		server.clickSlot(steve, 0);
		assertEquals("[OITB] You already have purchased this upgrade!", last(steve));
		assertEquals(99, file("players.yml").getInt("Players.Steve.Tokens"));
	}

	@Test
	void theEmeraldOpensTheShopOnlyInAnArena() {
		steve.getInventory().addItem(new ItemStack(Material.EMERALD));
		// Outside an arena, right-clicking with the emerald opens nothing.
		server.rightClick(steve, null);
		assertNull(steve.getOpenInventory());
		type(steve, "/oitb join a");
		seconds(0.1);
		// In the arena kit the emerald sits in slot 1, after the book in slot 0.
		steve.getInventory().setHeldItemSlot(1);
		server.rightClick(steve, null);
		assertEquals(List.of(Material.GOLD_SWORD, Material.GOLD_CHESTPLATE, Material.ARROW, Material.MELON, Material.TNT), offers(steve));
	}
}
