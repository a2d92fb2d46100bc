// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
	protected final World world;

	public Entity(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}

	/** Nothing moves in the stand-in world. */
	public void setVelocity(Vector velocity) {
	}

	public void remove() {
		world.items.remove(this);
	}
}
