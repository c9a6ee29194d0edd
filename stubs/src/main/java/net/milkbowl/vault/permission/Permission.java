// Stand-in for the Vault API's permission service.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public interface Permission {
	String[] getPlayerGroups(Player player);
}
