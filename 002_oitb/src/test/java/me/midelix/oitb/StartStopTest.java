/*
 * Checks the plugin's life cycle through the PluginTest helpers. After start, each default YAML
 * file holds its stock values. A shutdown while a player is in an arena gives back the player's
 * stone stack and earlier height. A reload keeps an edited message and writes a removed one back.
 */
package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StartStopTest extends PluginTest {
	@Test
	void enableWritesEveryDefaultFile() throws Exception {
		start();
		assertEquals(5, file("config.yml").getInt("On-PlayerKill"));
		assertTrue(file("arenas.yml").getKeys(false).isEmpty());
		assertTrue(file("players.yml").getKeys(false).isEmpty());
		assertTrue(file("signs.yml").getKeys(false).isEmpty());
		YamlConfiguration ranks = file("ranks.yml");
		assertEquals("Newbie", ranks.getString("Default"));
		// Rank keys must come out in file order, which the stub section's insertion-ordered map
		// keeps.
		assertEquals(List.of("Newbie", "Starter", "Pro", "Skilled", "Elite"), new ArrayList<String>(ranks.getConfigurationSection("Ranks").getKeys(false)));
		assertEquals(50, ranks.getInt("Ranks.Starter.Tokens-Gift"));
		assertEquals("&6Couldn't find that arena!", file("messages.yml").getString("Messages.No-Specific-Arena-Found"));
	}

	@Test
	void disableSendsPlayersBackWithTheirOwnInventory() throws Exception {
		start();
		arena("a", 2, 4, "kills");
		Player steve = move(server.join("Steve"), 5, 70, 5);
		steve.getInventory().addItem(new ItemStack(Material.STONE, 7));
		type(steve, "/oitb join a");
		seconds(1);
		// Slot 0 first held the stone; the written book there shows that joining the arena
		// replaced the player's own items.
		assertEquals(Material.WRITTEN_BOOK, steve.getInventory().getItem(0).getType());
		// Runs the plugin's onDisable, which must restore the stone and move the player back to y
		// 70.
		server.shutdown();
		assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
		assertEquals(70, steve.getLocation().getBlockY());
		assertTrue(said(steve).contains("[OITB] Server have been reloaded, due to that you have been sended back to the spawn!"));
	}

	@Test
	void editedMessagesAreKeptAndMissingOnesWrittenAgain() throws Exception {
		start();
		YamlConfiguration messages = file("messages.yml");
		messages.set("Messages.Unknown-Command", "&6Nope");
		// Setting null removes the key, so the reload finds Arena-Full missing.
		messages.set("Messages.Arena-Full", null);
		messages.save(new java.io.File(folder, "plugins/OneInTheBattle/messages.yml"));
		type(admin, "/oitb reload");
		// An unknown subcommand answers with the edited text, which shows that the reload read the
		// changed file.
		type(admin, "/oitb dance");
		assertEquals("[OITB] Nope", last(admin));
		assertEquals("&6Nope", file("messages.yml").getString("Messages.Unknown-Command"));
		assertEquals("&6This arena is full!", file("messages.yml").getString("Messages.Arena-Full"));
	}
}
