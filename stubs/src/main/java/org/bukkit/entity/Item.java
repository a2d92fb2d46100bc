// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** A dropped item; its number is the one the server's lines use. */
public class Item extends Entity {
	private final int number;
	private final Location location;
	private final ItemStack stack;

	public Item(World world, int number, Location location, ItemStack stack) {
		super(world);
		this.number = number;
		this.location = location;
		this.stack = stack;
	}

	public int getNumber() { return number; }
	public ItemStack getItemStack() { return stack; }

	@Override
	public String toString() {
		return "#" + number + " " + stack.getTypeId() + " at " + location;
	}
}
