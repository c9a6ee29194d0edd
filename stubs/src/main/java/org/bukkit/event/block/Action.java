// Stand-in for the server API's kinds of player interaction.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
