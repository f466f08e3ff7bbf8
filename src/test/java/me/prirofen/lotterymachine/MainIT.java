/*
 * Runs the packaged LotteryMachine plug-in inside a mocked Bukkit server and drives it through
 * real event dispatch to check its config defaults, sign creation and paid lottery. enable() runs
 * once before every test, wiring a mock Server to a real plugin manager and services manager,
 * registering the shared Economy mock, then loading and enabling the jar. The player and click
 * helpers build mock players with a stubbed balance and fire right-click events on mock signs. All
 * tests share the static economy mock and plugin manager.
 */
package me.prirofen.lotterymachine;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainIT {
	static Economy economy = mock(Economy.class);
	static SimplePluginManager pm;

	@BeforeClass
	public static void enable() throws Exception {
		// Deleting first means the default-config test reads the file written during this enable,
		// not one left over from an earlier run.
		new File("target/LotteryMachine/config.yml").delete();
		Server server = mock(Server.class);
		when(server.getLogger()).thenReturn(Logger.getLogger("server"));
		pm = new SimplePluginManager(server, null);
		when(server.getPluginManager()).thenReturn(pm);
		when(server.getServicesManager()).thenReturn(new SimpleServicesManager());
		Bukkit.setServer(server);
		// The economy service is registered before the jar is loaded, so it is already present
		// when the plugin enables.
		server.getServicesManager().register(Economy.class, economy, mock(Plugin.class), ServicePriority.Normal);
		// Without a registered loader, loadPlugin has no loader that accepts the jar file.
		pm.registerInterface(JavaPluginLoader.class);
		pm.enablePlugin(pm.loadPlugin(new File("target/LotteryMachine.jar")));
	}

	static Player player(double balance) {
		Player p = mock(Player.class);
		when(p.getPlayer()).thenReturn(p);
		when(p.getWorld()).thenReturn(mock(World.class));
		// The shared economy mock is stubbed per player mock, so each player keeps its own
		// balance.
		when(economy.getBalance(p)).thenReturn(balance);
		return p;
	}

	static String[] click(Player p, String... lines) {
		Sign sign = mock(Sign.class);
		when(sign.getLines()).thenReturn(lines);
		// setLine writes into the same array that getLines returns, so the returned array shows
		// what the plugin wrote.
		doAnswer(i -> lines[(int) i.getArgument(0)] = i.getArgument(1)).when(sign).setLine(anyInt(), anyString());
		Block b = mock(Block.class);
		when(b.getType()).thenReturn(Material.SIGN_POST);
		when(b.getState()).thenReturn(sign);
		pm.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, b, null));
		return lines;
	}

	@Test
	public void enableWritesDefaultConfig() {
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(new File("target/LotteryMachine/config.yml"));
		assertEquals("&a[Lottery]", cfg.getString("sign-text.first-line"));
		assertEquals(20, cfg.getInt("economy.cost"));
		assertEquals(100, cfg.getInt("economy.reward"));
		assertTrue(cfg.getBoolean("sounds.enabled"));
	}

	@Test
	public void lotteryOnFirstLineMakesLotterySign() {
		Player p = mock(Player.class);
		SignChangeEvent sign = new SignChangeEvent(null, p, new String[] {"[LotTery]", "", "", ""});
		pm.callEvent(sign);
		assertArrayEquals(new String[] {"§a[Lottery]", "§cRight-click!", "", ""}, sign.getLines());
		verify(p).sendMessage("§aLottery sign successfully created!");
		SignChangeEvent other = new SignChangeEvent(null, p, new String[] {"[hello]", "x", "", ""});
		pm.callEvent(other);
		assertArrayEquals(new String[] {"[hello]", "x", "", ""}, other.getLines());
		// The second, non-lottery sign must have sent the player no further message.
		verifyNoMoreInteractions(p);
	}

	@Test
	public void playChargesRollsAndPaysTriples() {
		Set<String> seen = new HashSet<String>();
		// Stops once the three winning lines and a loss have all been seen, or after 1000 tries; a
		// fresh player each round keeps the verify counts separate.
		for (int i = 0; i < 1000 && seen.size() < 4; i++) {
			Player p = player(21);
			String line = click(p, "§a[Lottery]", "§cRight-click!", "", "")[1];
			verify(economy).withdrawPlayer(p, 20);
			if (line.matches("§a(AAA|BBB|CCC)")) {
				seen.add(line);
				verify(economy).depositPlayer(p, 100);
				verify(p).sendMessage("§aYou won!");
				verify(p.getWorld()).playSound(null, Sound.LEVEL_UP, 5, 5);
			} else {
				seen.add("lost");
				// A losing line is red and shows three A/B/C letters that are not all the same.
				assertTrue(line, line.matches("§c(?!AAA|BBB|CCC)[ABC]{3}"));
				verify(economy, never()).depositPlayer(eq(p), anyDouble());
				verify(p).sendMessage("§cYou lost!");
				verify(p.getWorld()).playSound(null, Sound.BLAZE_HIT, 5, 5);
			}
		}
		assertEquals(4, seen.size());
	}

	@Test
	public void noChargeWithoutMoneyOrOnOtherSigns() {
		// A balance of 20 equals the cost of 20 and is refused, so the test expects play to need
		// more than the cost; a balance of 21 is enough.
		Player poor = player(20);
		click(poor, "§a[Lottery]", "§cRight-click!", "", "");
		verify(poor).sendMessage("§cYou don't have enough money to play!");
		Player rich = player(100);
		click(rich, "[hello]", "", "", "");
		verify(rich, never()).sendMessage(anyString());
		verify(economy, never()).withdrawPlayer(eq(poor), anyDouble());
		verify(economy, never()).withdrawPlayer(eq(rich), anyDouble());
	}
}
