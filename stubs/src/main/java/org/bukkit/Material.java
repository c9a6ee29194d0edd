// Stand-in for the server API's block and item materials.
package org.bukkit;

public enum Material {
	SADDLE, SIGN_POST, SIGN, WALL_SIGN, IRON_BARDING
}
