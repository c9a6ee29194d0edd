// Stand-in for the server API's entity: something with a place in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	Location location;

	public Location getLocation(){
		return location;
	}

	public World getWorld(){
		return location.world;
	}

	public void teleport(Location location){
		this.location = location;
	}

	public void remove(){
		location.world.entities.remove(this);
	}
}
