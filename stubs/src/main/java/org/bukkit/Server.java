// Stand-in for the server API's server; the console in standin plays it.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	OfflinePlayer[] getOfflinePlayers();

	List<World> getWorlds();

	Player getPlayer(String name);
}
