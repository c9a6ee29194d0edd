// Stand-in for a permissions plugin behind Vault: each player's groups in order, "default" until set.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;

public class VaultPermission implements Permission {
	final Map<UUID, String[]> groups = new HashMap<UUID, String[]>();

	public String[] getPlayerGroups(Player player){
		return groups.getOrDefault(player.getUniqueId(), new String[]{"default"});
	}
}
