// Stand-in for the server API's item; config.yml keeps it as a tagged bean.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	public Material type;

	public ItemStack(){
	}

	public ItemStack(Material type){
		this.type = type;
	}
}
