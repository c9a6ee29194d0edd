// Stand-in for the server API's event of a rider getting off a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class VehicleExitEvent extends Event {
	final Entity vehicle;

	public VehicleExitEvent(Entity vehicle){
		this.vehicle = vehicle;
	}

	public Entity getVehicle(){
		return vehicle;
	}
}
