// Stand-in for the server API's static access to the running server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

public class Bukkit {
	static Server server;

	public static void setServer(Server server){
		Bukkit.server = server;
	}

	public static Server getServer(){
		return server;
	}

	public static Logger getLogger(){
		return Logger.getLogger("Server");
	}

	public static Player getPlayer(String name){
		return server.getPlayer(name);
	}
}
