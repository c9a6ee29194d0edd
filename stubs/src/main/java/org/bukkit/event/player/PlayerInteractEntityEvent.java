// Stand-in for the server API's event of a player right-clicking an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEntityEvent extends Event {
	final Player player;
	final Entity clicked;

	public PlayerInteractEntityEvent(Player player, Entity clicked){
		this.player = player;
		this.clicked = clicked;
	}

	public Player getPlayer(){
		return player;
	}

	public Entity getRightClicked(){
		return clicked;
	}
}
