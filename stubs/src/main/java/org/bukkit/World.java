// Stand-in for the server API's world: the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;

public class World {
	public final List<Entity> entities = new ArrayList<Entity>();

	public List<Entity> getEntities(){
		return new ArrayList<Entity>(entities);
	}

	public <T extends Entity> T spawn(Location location, Class<T> type){
		T entity = type.cast(new Horse());
		entity.teleport(location);
		entities.add(entity);
		return entity;
	}
}
