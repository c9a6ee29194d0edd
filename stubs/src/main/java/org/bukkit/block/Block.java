// Stand-in for the server API's block: a sign block that can be broken.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	final Material type;
	final Sign state;
	public boolean broken;

	public Block(Material type, Sign state){
		this.type = type;
		this.state = state;
	}

	public Material getType(){
		return type;
	}

	public Sign getState(){
		return state;
	}

	public void breakNaturally(){
		broken = true;
	}
}
