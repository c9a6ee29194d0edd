// Stand-in for the server API's event of an entity dying, with what it drops.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends Event {
	final Entity entity;
	final List<ItemStack> drops;

	public EntityDeathEvent(Entity entity, List<ItemStack> drops){
		this.entity = entity;
		this.drops = drops;
	}

	public Entity getEntity(){
		return entity;
	}

	public List<ItemStack> getDrops(){
		return drops;
	}
}
