// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private int typeId;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getTypeId() { return typeId; }
	public void setTypeId(int typeId) { this.typeId = typeId; }

	public Location getLocation() {
		return new Location(x, y, z);
	}

	/** The same text for the same position on every run. */
	@Override
	public String toString() {
		return "Block{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + "}";
	}
}
