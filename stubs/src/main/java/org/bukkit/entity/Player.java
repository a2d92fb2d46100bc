// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<>();
	private Block target;
	private boolean sneaking;
	private ItemStack hand = new ItemStack(0);

	public Player(String name, World world, PrintStream out) {
		this.name = name;
		this.world = world;
		this.out = out;
		target = world.getBlockAt(0, 0, 0);
	}

	public World getWorld() { return world; }
	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
	public ItemStack getItemInHand() { return hand; }
	public void setItemInHand(ItemStack hand) { this.hand = hand; }
	public void setTarget(Block target) { this.target = target; }
	public void addPermission(String permission) { permissions.add(permission); }
	/**
	 * Only permissions added by a perm line count, unlike Bukkit, which also applies defaults such
	 * as those given to operators.
	 */
	public boolean hasPermission(String permission) { return permissions.contains(permission); }

	/** The block looked at, whatever the distance and transparent types. */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		return target;
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
}
