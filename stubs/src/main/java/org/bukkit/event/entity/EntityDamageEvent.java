// Stand-in for the server API's event of an entity taking damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
	public enum DamageCause { PROJECTILE, ENTITY_ATTACK, FALL, FIRE, DROWNING }

	final Entity entity;
	final DamageCause cause;

	public EntityDamageEvent(Entity entity, DamageCause cause){
		this.entity = entity;
		this.cause = cause;
	}

	public Entity getEntity(){
		return entity;
	}

	public DamageCause getCause(){
		return cause;
	}
}
