/*
 * Turns signs into a pay-to-play lottery. Writing "[lottery]" on a new sign replaces its first two
 * lines with configured text. Right-clicking such a sign charges the player, shows three random
 * letters on the second line, and pays a reward on a matching triple, with chat messages and
 * optional sounds. On enable, the plugin writes config defaults and looks up a Vault economy,
 * which it stores in a static field that the click handler uses.
 */
package me.prirofen.lotterymachine;

import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	/**
	 * addDefault plus copyDefaults(true) and saveConfig adds missing keys to the config file
	 * without overwriting values the admin already set.
	 */
	public void onEnable() {
		FileConfiguration cfg = getConfig();
		System.out.println("[LotteryMachine] LotteryMachine v" + this.getDescription().getVersion() + " enabled");
		getServer().getPluginManager().registerEvents(this, this);
		if(setupEconomy()){
			System.out.println("[LotteryMachine] Vault found!");
		}
		cfg.addDefault("sign-text.first-line", "&a[Lottery]");
		cfg.addDefault("sign-text.second-line", "&cRight-click!");
		cfg.addDefault("gameplay.win-message", "&aYou won!");
		cfg.addDefault("gameplay.lose-message", "&cYou lost!");
		cfg.addDefault("not-enough-money", "&cYou don't have enough money to play!");
		cfg.addDefault("economy.cost", 20);
		cfg.addDefault("economy.reward", 100);
		cfg.addDefault("sounds.enabled", true);
		cfg.options().copyDefaults(true);
		this.saveConfig();
	}
	public void onDisable() {
		System.out.println("[LotteryMachine] LotteryMachine disabled");
	}
	/**
	 * Set once by setupEconomy, and stays null when no economy provider is registered.
	 */
	public static Economy economy = null;
    private Boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        return (economy != null);
    }
    @EventHandler
	public void onSign(PlayerInteractEvent e) {
    	Player p = e.getPlayer();
    	// Messages and amounts are read from config and colour-translated anew on every
    	// interaction, before the action check below.
    	String firstLine = ChatColor.translateAlternateColorCodes('&', getConfig().getString("sign-text.first-line"));
    	String winMessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("gameplay.win-message"));
    	String loseMessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("gameplay.lose-message"));
    	String notEnoughMoney = ChatColor.translateAlternateColorCodes('&', getConfig().getString("not-enough-money"));
		int cost = getConfig().getInt("economy.cost");
		int reward = getConfig().getInt("economy.reward");
		if(e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
		Block b = e.getClickedBlock();
		if (b.getType() == Material.WALL_SIGN || b.getType() == Material.SIGN_POST) {
			Sign sign = (Sign) b.getState();
				String[] lines = sign.getLines();
				// The comparison uses the translated header that onSignChange writes, ignoring
				// case. Only signs carrying that exact text act as machines.
				if(lines[0].equalsIgnoreCase(firstLine)) {
					// The check is strictly greater. With the default cost of 20, a balance of
					// exactly 20 gets the not-enough-money message.
					if(economy.getBalance(p.getPlayer()) > cost) {
						// Roll three letters, each one of A, B or C
						Random r = new Random();
						// nextInt(3) yields 0 to 2, so adding 'A' gives 'A', 'B' or 'C' (e.g. 1 +
						// 'A' = 'B'). That makes 27 combinations, three of them winning.
						char a = (char) (r.nextInt(3) + 'A');
						char c = (char) (r.nextInt(3) + 'A');
						char d = (char) (r.nextInt(3) + 'A');
						sign.setLine(1, "§c" + a + c + d);
						sign.update();
						// The cost is taken on every play, win or lose. A default win therefore
						// nets 100 − 20 = 80.
						economy.withdrawPlayer(p.getPlayer(), cost);
						// Each win branch matches the second entry of lines against one triple,
						// repaints that line green with §a, pays the reward and plays the level-up
						// sound.
						if(lines[1].equalsIgnoreCase("§cAAA")) {
							economy.depositPlayer(p.getPlayer(), reward);
							sign.setLine(1, "§aAAA");
							sign.update();
							p.sendMessage(winMessage);
							if(getConfig().getBoolean("sounds.enabled")) {
								p.getWorld().playSound(p.getLocation(), Sound.LEVEL_UP, 5, 5);
							}
						} else if(lines[1].equalsIgnoreCase("§cBBB")) {
							economy.depositPlayer(p.getPlayer(), reward);
							sign.setLine(1, "§aBBB");
							sign.update();
							p.sendMessage(winMessage);
							if(getConfig().getBoolean("sounds.enabled")) {
								p.getWorld().playSound(p.getLocation(), Sound.LEVEL_UP, 5, 5);
							}
						} else if(lines[1].equalsIgnoreCase("§cCCC")) {
							economy.depositPlayer(p.getPlayer(), reward);
							sign.setLine(1, "§aCCC");
							sign.update();
							p.sendMessage(winMessage);
							if(getConfig().getBoolean("sounds.enabled")) {
								p.getWorld().playSound(p.getLocation(), Sound.LEVEL_UP, 5, 5);
							}
						} else {
							p.sendMessage(loseMessage);
							if(getConfig().getBoolean("sounds.enabled")) {
								p.getWorld().playSound(p.getLocation(), Sound.BLAZE_HIT, 5, 5);
							}
						}
					} else {
						p.sendMessage(notEnoughMoney);
					}
				}
		}
		
	}
    @SuppressWarnings("deprecation")
	@EventHandler
    public void onSignChange(SignChangeEvent e) {
    	// The header is replaced with the configured first line, so the click handler's header
    	// match recognises the sign.
    	if (e.getLine(0).equalsIgnoreCase("[lottery]")) {
    		String firstLine = ChatColor.translateAlternateColorCodes('&', getConfig().getString("sign-text.first-line"));
    		String secondLine = ChatColor.translateAlternateColorCodes('&', getConfig().getString("sign-text.second-line"));
    		e.setLine(0, firstLine);
    		e.setLine(1, secondLine);
    		Player p = e.getPlayer();
    		p.sendMessage("§aLottery sign successfully created!");
    	}
    }
}
