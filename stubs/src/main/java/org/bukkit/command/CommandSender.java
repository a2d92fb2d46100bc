// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
