// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFadeEvent extends BlockEvent {
	public BlockFadeEvent(Block block) {
		super(block);
	}
}
