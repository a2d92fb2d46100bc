// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();
	/** Live item entities, oldest first. */
	public final List<Item> items = new ArrayList<>();
	private int dropped;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** One Block object per position. */
	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
	}

	public Block getBlockAt(Location l) {
		return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
	}

	public Item dropItem(Location l, ItemStack stack) {
		Item item = new Item(this, ++dropped, l, stack);
		items.add(item);
		return item;
	}
}
