// Stand-in for an economy plugin behind Vault: a balance per player.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

public class VaultEconomy implements Economy {
	final Map<UUID, Double> balances = new HashMap<UUID, Double>();

	public double getBalance(OfflinePlayer player){
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	public void withdrawPlayer(OfflinePlayer player, double amount){
		balances.put(player.getUniqueId(), getBalance(player) - amount);
	}
}
