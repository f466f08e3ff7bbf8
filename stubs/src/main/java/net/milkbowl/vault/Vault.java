// Stand-in for Vault plus an economy plug-in: keeps each player's balance in memory, starting at 100,
// and registers itself as the Economy service so that LotteryMachine finds it.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
	private final Map<UUID, Double> balances = new HashMap<UUID, Double>();

	public void onEnable() {
		getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
	}
	public double getBalance(OfflinePlayer player) {
		Double balance = balances.get(player.getUniqueId());
		return balance == null ? 100 : balance;
	}
	public void withdrawPlayer(OfflinePlayer player, double amount) {
		balances.put(player.getUniqueId(), getBalance(player) - amount);
	}
	public void depositPlayer(OfflinePlayer player, double amount) {
		balances.put(player.getUniqueId(), getBalance(player) + amount);
	}
}
