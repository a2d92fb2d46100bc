/*
 * Keeps item entities floating above blocks as display cases, keyed by the block beneath, and
 * shields both the item and that block from pickup, despawn, breaking, burning and fading. Cases
 * are made with a command, or by a sneaking hit while wand mode is on, and removed by command or
 * by hitting the base block. makeCase records coordinates, world name and item id in backup and
 * serializes the whole map to a file after each change. reInit rebuilds the entities from whatever
 * backup holds when it runs. All state sits in static maps shared by every instance.
 */
package net.obdedex.ShowCase;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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
	 * Keyed by Block.toString(); each value holds x, y, z, world name and item id in that order,
	 * which the casts in reInit depend on.
	 */
	public static HashMap<String, Object[]> backup = new HashMap<String, Object[]>();
    /**
     * Maps each base block to its displayed item entity; the containsValue checks in onPickup and
     * onDespawn scan every entry.
     */
    public static HashMap<Block, Entity> showcases = new HashMap<Block, Entity>();
    /**
     * Only the presence of a key counts as wand mode; the Boolean value is never read.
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
    	// Rather than cancelling the despawn, drops a fresh copy of the same stack at the centered
    	// spot and rebinds the block to the new entity. getBlock cannot return null here because
    	// containsValue just matched.
    	if (showcases.containsValue(e.getEntity())) {
    		ItemStack item = e.getEntity().getItemStack();
    		Block b = this.getBlock(e.getEntity());
    		World w = e.getEntity().getWorld();
    		Location targetloc = b.getLocation();
    		// Centers the item over the block's top face, e.g. a block at (10, 64, -3) gives
    		// (10.5, 65, -2.5).
    		targetloc.setY(targetloc.getY() + 1.0);
    		targetloc.setX(targetloc.getX() + 0.5);
    		targetloc.setZ(targetloc.getZ() + 0.5);
    		Entity drop = w.dropItem(targetloc, item);
    		showcases.remove(b);
		    showcases.put(b, drop);
    		drop.setVelocity(new Vector(0, 0, 0));
    	}
    }

    @EventHandler
    public void onDamage(BlockDamageEvent e) {
    	Player p = e.getPlayer();
    	// A wand user with permission who is sneaking builds a case on the block targeted within 5
    	// blocks, which can differ from the damaged block. Without sneaking they remove a case.
    	// Everyone else removes a case with showclean, or is refused and messaged.
    	if (PlayerListener.wand.get(p) != null && e.getPlayer().hasPermission("ShowCase.showcase")) {
            if (p.isSneaking()) {
            	e.setCancelled(true);
            	Block b = p.getTargetBlock(null, 5);
            	makeCase(p, b);
            } else {
            	if (showcases.containsKey(e.getBlock())) {
            		e.setCancelled(true);
            		delCase(e.getBlock(), e.getPlayer());
            	}
            }
    	} else {
    		if (showcases.containsKey(e.getBlock())) {
    			if (e.getPlayer().hasPermission("ShowCase.showclean")) {
    				e.setCancelled(true);
    				delCase(e.getBlock(), e.getPlayer());
    			} else if (!e.getPlayer().hasPermission("ShowCase.showclean")) {
    				e.setCancelled(true);
    				e.getPlayer().sendMessage("This block is protected by IGGC ShowCase");
    			}
    		}
    	}
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
    	Player p = e.getPlayer();
    	// Applies the same decision tree as onDamage to block breaks.
    	if (PlayerListener.wand.get(p) != null && e.getPlayer().hasPermission("ShowCase.showcase")) {
            if (p.isSneaking()) {
            	e.setCancelled(true);
            	Block b = p.getTargetBlock(null, 5);
            	makeCase(p, b);
            } else {
            	if (showcases.containsKey(e.getBlock())) {
            		e.setCancelled(true);
            		delCase(e.getBlock(), e.getPlayer());
            	}
            }
    	} else {
    		if (showcases.containsKey(e.getBlock())) {
    			if (e.getPlayer().hasPermission("ShowCase.showclean")) {
    				e.setCancelled(true);
    				delCase(e.getBlock(), e.getPlayer());
    			} else if (!e.getPlayer().hasPermission("ShowCase.showclean")) {
    				e.setCancelled(true);
    				e.getPlayer().sendMessage("This block is protected by IGGC ShowCase");
    			}
    		}
    	}
    }

    @EventHandler
    public void onBurn(BlockBurnEvent e) {
    	// Stops fire from destroying a case's base block.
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
     * Returns false for non-players, for unknown command names and when the matching permission is
     * missing, so Bukkit then shows the command's usage.
     */
    public boolean onCommand(CommandSender sender, Command cmd,
            String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player)sender;
            if (cmd.getName().equalsIgnoreCase("showcase") && p.hasPermission("ShowCase.showcase")) {
                // The null transparency set means only air is looked through, up to 5 blocks away.
                Block b = p.getTargetBlock(null, 5);
                makeCase(p, b);
            	return true;
            } else if (cmd.getName().equalsIgnoreCase("showclean") && p.hasPermission("ShowCase.showclean")) {
            	Block b = p.getTargetBlock(null, 5);
            	if (showcases.containsKey(b)) {
            		delCase(b, p);
                } else {
                	p.sendMessage("No showcase found on top of this block!");
                }
            	return true;
            } else if (cmd.getName().equalsIgnoreCase("showand") && p.hasPermission("ShowCase.showand")) {
            	// Toggles wand mode by adding or removing the player's key.
            	if (PlayerListener.wand.get(p) != null) {
                    PlayerListener.wand.remove(p);
                    p.sendMessage("ShowCase wand disabled!");
            	} else {
                    PlayerListener.wand.put(p, true);
                    p.sendMessage("ShowCase wand enabled, crouch and hit a block to make a showcase!");
            	}
            	return true;
            }
        }
        return false;
    }

    public static void delCase(Block b) {
    	delCase(b, null);
    }

    /**
     * Callers must make sure b is in showcases, because get would otherwise return null before
     * remove is called. A null player just skips the message.
     */
    public static void delCase(Block b, Player p) {
        showcases.get(b).remove();
        showcases.remove(b);
        backup.remove(b.toString());
        // Rewrites the whole file after each removal so the saved cases match the map.
        saveMap(backup, "plugins/IGGCShowCase/showcases.bin");
        if (p != null) {
            p.sendMessage("Showcase removed!");
        }
    }

	/**
	 * Removes the entities from the world but leaves both showcases and backup as they are.
	 */
	public static void delAll() {
        Collection<Entity> entities = showcases.values();

        Iterator<Entity> iter = entities.iterator();

        while(iter.hasNext()) {
                iter.next().remove();
        }
	}

	/**
	 * Rebuilds a case without touching backup or the file, which is what reInit needs. Any entity
	 * already on b is removed first so it isn't orphaned.
	 */
	public static void makeACase(Integer item, Block b, World w) {
		if (showcases.containsKey(b)) {
        	showcases.remove(b).remove();
        }
    	Location targetloc = b.getLocation();
    	targetloc.setY(targetloc.getY() + 1.0);
    	targetloc.setX(targetloc.getX() + 0.5);
    	targetloc.setZ(targetloc.getZ() + 0.5);

    	Block target = w.getBlockAt(targetloc);
        // Sets the block above to type 0 when it isn't already, clearing the spot where the item
        // is dropped.
        if (target.getTypeId() != 0) {
        	target.setTypeId(0);
        }
		Entity drop = w.dropItem(targetloc, new ItemStack(item));
		drop.setVelocity(new Vector(0, 0, 0));
    	showcases.put(b, drop);
	}

    public void makeCase(Player p, Block b) {
		// Records whether an existing case was replaced, which only changes the closing message.
		Boolean rep = false;
		if (showcases.containsKey(b)) {
    		// delCase also removes the backup entry and saves it; the entry is written back
    		// further down.
    		delCase(b);
    		rep = true;
    	}
    	Location targetloc = b.getLocation();
    	targetloc.setY(targetloc.getY() + 1.0);
    	targetloc.setX(targetloc.getX() + 0.5);
    	targetloc.setZ(targetloc.getZ() + 0.5);

    	Block target = p.getWorld().getBlockAt(targetloc);
        if (target.getTypeId() != 0) {
        	target.setTypeId(0);
        }
		Integer item = p.getItemInHand().getTypeId();
		// An empty hand gives an id below 1, so the fixed id 332 is shown instead.
		if (item < 1) {
			item = 332;
		}
		Entity drop = p.getWorld().dropItem(targetloc, new ItemStack(item));
    	drop.setVelocity(new Vector(0, 0, 0));
    	showcases.put(b, drop);

    	Location bLoc = b.getLocation();
		// The element order must match the indexes read in reInit.
		Object[] pvars = {bLoc.getBlockX(), bLoc.getBlockY(), bLoc.getBlockZ(), b.getWorld().getName(), item};
    	backup.put(b.toString(), pvars);
    	saveMap(backup, "plugins/IGGCShowCase/showcases.bin");
    	if (!rep) {
    		p.sendMessage("Showcase created!");
    	} else {
    		p.sendMessage("Showcase replaced!");
    	}
	}

	/**
	 * Overwrites the file at path and needs its directory to exist already. Failures are only
	 * printed, so the in-memory maps and the file can diverge.
	 */
	public static void saveMap(HashMap<String, Object[]> cases, String path) {
    	try {		
    		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
    		oos.writeObject(cases);
    		oos.flush();
    		oos.close();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
	public static void reInit() {
		Block gBlock;
		World gWorld;
		Object[] vars;

        Set<String> keys = backup.keySet();
        for (String key : keys) {
    		vars = backup.get(key);
    		gWorld = Bukkit.getWorld((String)vars[3]);
    		// Entries whose world isn't loaded are skipped but kept in backup.
    		if (gWorld == null) {
    			continue;
    		}
    		gBlock = gWorld.getBlockAt((Integer)vars[0], (Integer)vars[1], (Integer)vars[2]);
    		makeACase((Integer)vars[4], gBlock, gWorld);
        }
	}

    /**
     * Scans the map linearly using entity equality and returns null when no block holds en.
     */
    public Block getBlock(Entity en) {
        Set<Block> keys = showcases.keySet();
        for (Block key : keys) {
            if (showcases.get(key).equals(en)) {
            	return key;
            }
        }
        return null;
	}
 
}
