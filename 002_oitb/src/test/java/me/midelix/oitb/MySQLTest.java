/*
 * Runs the plugin with MySQL storage and checks that tokens, purchases and kill rewards land in a
 * table instead of players.yml. Before each test freshTable() makes sure the database exists and
 * drops the players table, so rows start out absent, then starts the server with config lines
 * naming that database and table and setting the gold sword price to 25. column() opens its own
 * connection for each read and requires the player's row to exist. The tests act in game through
 * commands and shop clicks, then read single columns back.
 */
package me.midelix.oitb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MySQL mode against the MariaDB that .ci/run makes sure of, in a database of the test's own. */
class MySQLTest extends PluginTest {
	/**
	 * Holds no database name, because the database may not exist yet when freshTable connects.
	 */
	static final String SERVER = "jdbc:mysql://localhost:3306/";

	@BeforeEach
	void freshTable() throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE DATABASE IF NOT EXISTS oitb_test");
			s.executeUpdate("DROP TABLE IF EXISTS oitb_test.oitb_test_players");
		}
		// A gold sword price of 25 is what makes 30 tokens leave 5 after the first purchase.
		start("use-mysql: true", "mysql-database: oitb_test", "table-prefix: oitb_test_players", "GoldSword-Price: 25");
	}

	static int column(String player, String column) throws SQLException {
		try (Connection c = DriverManager.getConnection(SERVER + "oitb_test", "root", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT " + column + " FROM oitb_test_players WHERE player_name = '" + player + "'")) {
			// Fails with the player's name when no row was written, rather than reading an empty
			// result.
			assertTrue(rs.next(), "no row for " + player);
			return rs.getInt(1);
		}
	}

	@Test
	void tokensStatsAndUpgradesLiveInTheTable() throws Exception {
		arena("a", 2, 4, "kills");
		Player steve = server.join("Steve");
		type(steve, "/oitb join a");
		// Joining writes Steve's row with 0 tokens.
		assertEquals(0, column("Steve", "Tokens"));
		type(admin, "/oitb tokens add Steve 30");
		type(steve, "/oitb stats");
		assertTrue(said(steve).contains("Tokens: 30"));
		assertEquals(30, column("Steve", "Tokens"));
		type(steve, "/oitb shop");
		// Slot 0 of the shop is the gold sword: 30 - 25 = 5 tokens left.
		server.clickSlot(steve, 0);
		assertEquals(1, column("Steve", "sword"));
		assertEquals(5, column("Steve", "Tokens"));
		type(admin, "/oitb tokens add Steve 300");
		type(steve, "/oitb shop");
		// The first slot 1 buys the chestplate. Once it is bought, the reopened shop has the
		// arrows in slot 1, so the second click buys those.
		server.clickSlot(steve, 1);
		type(steve, "/oitb shop");
		server.clickSlot(steve, 1);
		assertEquals(1, column("Steve", "chestplate"));
		assertEquals(1, column("Steve", "arrows"));
		Player alex = server.join("Alex");
		// Steve is already in arena a, so Alex's join reaches the minimum and the countdown runs
		// out.
		game("a", alex);
		PlayerInventory s = steve.getInventory();
		// Steve's kit follows his upgrades in the table, while Alex, with none bought, gets the
		// plain kit.
		assertEquals(List.of(Material.GOLD_SWORD, "ARROW x2", Material.GOLD_CHESTPLATE),
				List.of(s.getItem(1).getType(), s.getItem(2).toString(), s.getArmorContents()[2].getType()));
		PlayerInventory a = alex.getInventory();
		assertEquals(List.of(Material.WOOD_SWORD, "ARROW x1", Material.LEATHER_CHESTPLATE),
				List.of(a.getItem(1).getType(), a.getItem(2).toString(), a.getArmorContents()[2].getType()));
	}

	@Test
	void aKillPaysTheKillerInTheTable() throws Exception {
		arena("a", 2, 4, "kills");
		Player steve = server.join("Steve");
		Player alex = server.join("Alex");
		game("a", steve, alex);
		server.shoot(steve, alex);
		assertEquals(5, column("Steve", "Tokens"));
		assertEquals(1, column("Steve", "Kills"));
		assertEquals(1, column("Alex", "Death"));
	}
}
