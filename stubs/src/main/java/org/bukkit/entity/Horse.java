// Stand-in for the server API's horse.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.HorseInventory;

public class Horse extends Entity {
	public enum Color { WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN }

	public enum Style { NONE, WHITE, WHITEFIELD, WHITE_DOTS, BLACK_DOTS }

	public enum Variant { HORSE }

	final HorseInventory inventory = new HorseInventory(this);
	OfflinePlayer owner;
	boolean canPickupItems, tamed, adult = true, ageLock, customNameVisible;
	String customName;
	Variant variant;
	Style style;
	Color color;
	double maxHealth = 20, health = 20;

	public HorseInventory getInventory(){
		return inventory;
	}

	public OfflinePlayer getOwner(){
		return owner;
	}

	public void setOwner(OfflinePlayer owner){
		this.owner = owner;
	}

	public boolean getCanPickupItems(){
		return canPickupItems;
	}

	public void setCanPickupItems(boolean canPickupItems){
		this.canPickupItems = canPickupItems;
	}

	public boolean isTamed(){
		return tamed;
	}

	public void setTamed(boolean tamed){
		this.tamed = tamed;
	}

	public String getCustomName(){
		return customName;
	}

	public void setCustomName(String customName){
		this.customName = customName;
	}

	public void setCustomNameVisible(boolean customNameVisible){
		this.customNameVisible = customNameVisible;
	}

	public void setVariant(Variant variant){
		this.variant = variant;
	}

	public Style getStyle(){
		return style;
	}

	public void setStyle(Style style){
		this.style = style;
	}

	public Color getColor(){
		return color;
	}

	public void setColor(Color color){
		this.color = color;
	}

	public double getMaxHealth(){
		return maxHealth;
	}

	public void setMaxHealth(double maxHealth){
		this.maxHealth = maxHealth;
	}

	public double getHealth(){
		return health;
	}

	/**
	 * Any value is stored here, even below 0 or above the maximum; Bukkit's setHealth throws
	 * IllegalArgumentException for those.
	 */
	public void setHealth(double health){
		this.health = health;
	}

	public boolean isAdult(){
		return adult;
	}

	public void setAdult(){
		adult = true;
	}

	public void setBaby(){
		adult = false;
	}

	public void setAgeLock(boolean ageLock){
		this.ageLock = ageLock;
	}
}
