// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;

public class JavaPlugin {
	public Server getServer() {
		return Bukkit.getServer();
	}

	/** A command declared in plugin.yml, or null. */
	public Command getCommand(String name) {
		return getServer().getCommand(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
