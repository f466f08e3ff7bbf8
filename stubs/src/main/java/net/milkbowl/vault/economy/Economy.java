// Stand-in for Vault's Economy interface: only the members that LotteryMachine calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	double getBalance(OfflinePlayer player);
	/**
	 * Returns void here; Vault's returns an EconomyResponse.
	 */
	void withdrawPlayer(OfflinePlayer player, double amount);
	void depositPlayer(OfflinePlayer player, double amount);
}
