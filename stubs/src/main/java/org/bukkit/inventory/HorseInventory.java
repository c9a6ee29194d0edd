// Stand-in for the server API's horse inventory: a saddle and armor.
package org.bukkit.inventory;

import org.bukkit.entity.Horse;

public class HorseInventory {
	final Horse holder;
	ItemStack saddle, armor;

	public HorseInventory(Horse holder){
		this.holder = holder;
	}

	public Horse getHolder(){
		return holder;
	}

	public ItemStack getSaddle(){
		return saddle;
	}

	public void setSaddle(ItemStack saddle){
		this.saddle = saddle;
	}

	public ItemStack getArmor(){
		return armor;
	}

	public void setArmor(ItemStack armor){
		this.armor = armor;
	}
}
