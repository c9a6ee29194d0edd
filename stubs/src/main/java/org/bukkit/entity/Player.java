// Stand-in for the server API's online player; his messages print on the console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements OfflinePlayer, CommandSender {
	final String name;
	final PrintStream out;
	public final Set<String> permissions = new HashSet<String>();

	public Player(String name, Location location, PrintStream out){
		this.name = name;
		this.out = out;
		teleport(location);
	}

	public String getName(){
		return name;
	}

	public UUID getUniqueId(){
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public void sendMessage(String message){
		out.println("[" + name + "] " + message.replaceAll("§.", ""));
	}

	/**
	 * Only nodes in the set count; Bukkit also grants operators and plugin.yml defaults.
	 */
	public boolean hasPermission(String node){
		return permissions.contains(node);
	}
}
