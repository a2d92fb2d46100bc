/*
 * Keeps display items floating over chosen blocks: each showcase maps a block to a dropped item
 * entity placed one block up and centred, and the listeners stop that item from being picked up
 * and drop it again when it despawns. Cases are made or removed by command or by a sneaking hit
 * while the wand is on, and each change rewrites the backup map of coordinates, world name and
 * item id to disk through saveMap. The maps are static, so every listener and executor instance
 * shares them, and reInit rebuilds live entities from backup after loading.
 */
package net.obdedex.ShowCase;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class PlayerListener implements Listener, CommandExecutor {

	/**
	 * Saved form keyed by the block's toString(); each array holds x, y, z, world name and item id
	 * in that order, which reInit reads back by index.
	 */
	public static HashMap<String, Object[]> backup = new HashMap<String, Object[]>();
	/**
	 * Live cases: the block under a case to the item entity shown above it; entities are never
	 * saved, only rebuilt from backup.
	 */
	public static HashMap<Block, Entity> showcases = new HashMap<Block, Entity>();
	/**
	 * Only the presence of a key matters, since callers test get(p) != null.
	 */
	public static Map<Player, Boolean> wand = new HashMap<Player, Boolean>();

	@EventHandler
	public void onPickup(PlayerPickupItemEvent e) {
		if (showcases.containsValue(e.getItem())) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onDespawn(ItemDespawnEvent e) {
		if (showcases.containsValue(e.getEntity())) {
			System.out.println("renewing...");
			// A new drop replaces the despawning entity and the map entry is moved to it, so later
			// pickup and despawn checks follow the new item.
			Integer item = e.getEntity().getItemStack().getTypeId();
			Block b = this.getBlock(e.getEntity());
			World w = e.getEntity().getWorld();
			Location targetloc = b.getLocation();
			// Centres the item over the block: a block at (10, 64, -3) shows its item at (10.5,
			// 65, -2.5).
			targetloc.setY(targetloc.getY() + 1);
			targetloc.setX(targetloc.getX() + 0.5);
			targetloc.setZ(targetloc.getZ() + 0.5);
			Entity drop = w.dropItem(targetloc, new ItemStack(item));
			showcases.remove(b);
			showcases.put(b, drop);
			// Zero velocity stops the spawn scatter so the item stays centred.
			drop.setVelocity(new Vector(0, 0, 0));
		}
	}

	@EventHandler
	public void onDamage(BlockDamageEvent e) {
		Player p = e.getPlayer();
		// With the wand on, a sneaking hit makes or replaces a case on the block the player looks
		// at within five blocks, and a plain hit on a case removes it while the cancel keeps the
		// block; without the wand, hitting a case removes it and the hit goes on.
		if (wand.get(p) != null) {
			if (p.isSneaking()) {
				e.setCancelled(true);
				makeCase(p, p.getTargetBlock(null, 5));
			} else if (showcases.containsKey(e.getBlock())) {
				e.setCancelled(true);
				delCase(e.getBlock(), e.getPlayer());
			}
		} else if (showcases.containsKey(e.getBlock())) {
			delCase(e.getBlock(), e.getPlayer());
		}
	}

	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		// Same choice as onDamage, applied when the block would really break.
		if (wand.get(p) != null) {
			if (p.isSneaking()) {
				e.setCancelled(true);
				makeCase(p, p.getTargetBlock(null, 5));
			} else if (showcases.containsKey(e.getBlock())) {
				e.setCancelled(true);
				delCase(e.getBlock(), e.getPlayer());
			}
		} else if (showcases.containsKey(e.getBlock())) {
			delCase(e.getBlock(), e.getPlayer());
		}		
	}

	@EventHandler
	public void onBurn(BlockBurnEvent e) {
		// Keeps the block under a case from burning or fading away beneath its item.
		if (showcases.containsKey(e.getBlock())) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onFade(BlockFadeEvent e) {
		if (showcases.containsKey(e.getBlock())) {
			e.setCancelled(true);
		}
	}

	/**
	 * Only players are served; any other sender gets false, and each command aims at the block
	 * within five blocks in the player's view.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (sender instanceof Player) {
			if (cmd.getName().equalsIgnoreCase("showcase")) {
				Player p = (Player) sender;
				Block b = p.getTargetBlock(null, 5);
				makeCase(p, b);
				return true;
			} else if (cmd.getName().equalsIgnoreCase("showclean")) {
				Player p = (Player) sender;
				Block b = p.getTargetBlock(null, 5);
				if (showcases.containsKey(b)) {
					delCase(b, p);
				} else {
					p.sendMessage("No showcase found on top of this block!");
				}
				return true;
			} else if (cmd.getName().equalsIgnoreCase("showand")) {
				Player p = (Player) sender;
				// Toggles by presence: a second call removes the entry instead of storing false.
				if (wand.get(p) != null) {
					wand.remove(p);
					p.sendMessage("ShowCase wand disabled!");
				} else {
					wand.put(p, true);
					p.sendMessage("ShowCase wand enabled, crouch and hit a block to make a showcase!");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes without a message, as makeCase does before replacing a case.
	 */
	public static void delCase(Block b) {
		PlayerListener.delCase(b, null);
	}

	public static void delCase(Block b, Player p) {
		// Removes the entity from the world, then drops the block from both maps and rewrites the
		// file so the case does not come back on restart.
		showcases.get(b).remove();
		showcases.remove(b);
		backup.remove(b.toString());
		saveMap(backup, "plugins/IGGCShowCase/showcases.bin");
		if (p != null)
			p.sendMessage("Showcase removed!");
	}

	/**
	 * Only the displayed entities go; backup and its file stay, so the next start redraws them.
	 */
	public static void delAll() {
		Collection<Entity> entities = showcases.values();
		for (Entity entity : entities) {
			entity.remove();
		}
	}

	/**
	 * Builds a live case without touching backup or the file, for reInit; an entity already on the
	 * block is removed first so none is left behind.
	 */
	public static void makeACase(Integer item, Block b, World w) {
		if (showcases.containsKey(b)) {
			showcases.remove(b).remove();
		}
		Location targetloc = b.getLocation();
		targetloc.setY(targetloc.getY() + 1);
		targetloc.setX(targetloc.getX() + 0.5);
		targetloc.setZ(targetloc.getZ() + 0.5);
		Block target = w.getBlockAt(targetloc);
		// Clears any block above to air (type id 0) so the item is not placed inside it.
		if (target.getTypeId() != 0)
			target.setTypeId(0);

		Entity drop = w.dropItem(targetloc, new ItemStack(item));
		drop.setVelocity(new Vector(0, 0, 0));
		showcases.put(b, drop);
	}

	/**
	 * Replacing goes through delCase, which saves once without the entry before it is stored again
	 * here and saved a second time.
	 */
	public void makeCase(Player p, Block b) {
		Boolean rep = false;
		if (showcases.containsKey(b)) {
			PlayerListener.delCase(b);
			rep = true;
		}
		Location targetloc = b.getLocation();
		targetloc.setY(targetloc.getY() + 1);
		targetloc.setX(targetloc.getX() + 0.5);
		targetloc.setZ(targetloc.getZ() + 0.5);
		Block target = p.getWorld().getBlockAt(targetloc);
		if (target.getTypeId() != 0)
			target.setTypeId(0);

		Integer item = p.getItemInHand().getTypeId();
		// An empty hand gives an id below 1, so a fixed id is shown instead.
		if (item < 1) {
			item = 332;
		}
		Entity drop = p.getWorld().dropItem(targetloc, new ItemStack(item));
		drop.setVelocity(new Vector(0, 0, 0));
		showcases.put(b, drop);

		Location bLoc = b.getLocation();
		// Element order must match the indexes cast in reInit.
		Object[] pvars = { bLoc.getBlockX(), bLoc.getBlockY(),
				bLoc.getBlockZ(), b.getWorld().getName(), item };
		backup.put(b.toString(), pvars);
		saveMap(backup, "plugins/IGGCShowCase/showcases.bin");

		if (!rep)
			p.sendMessage("Showcase created!");
		else
			p.sendMessage("Showcase replaced!");
	}

	/**
	 * Writes the whole map over the file each time; a failure only prints the trace, so the live
	 * maps and the file can differ.
	 */
	public static void saveMap(HashMap<String, Object[]> cases, String path) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(path));
			oos.writeObject(cases);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reInit() {
		// Iterating is safe here because makeACase changes showcases, never backup.
		Set<String> keys = backup.keySet();
		for (String key : keys) {
			Object[] vars = backup.get(key);
			// A case whose world is not loaded stays in backup for a later start.
			World gWorld = Bukkit.getWorld((String) vars[3]);
			if (gWorld == null)
				continue;
			Block gBlock = gWorld.getBlockAt((Integer) vars[0], (Integer) vars[1],
					(Integer) vars[2]);
			PlayerListener.makeACase((Integer) vars[4], gBlock, gWorld);
		}
	}

	/**
	 * Reverse lookup by identity over every entry; returns null when the entity belongs to no
	 * case.
	 */
	public Block getBlock(Entity val) {
		Set<Block> keys = showcases.keySet();
		for (Block key : keys) {
			if (showcases.get(key) == val)
				return key;
		}
		return null;
	}
}
