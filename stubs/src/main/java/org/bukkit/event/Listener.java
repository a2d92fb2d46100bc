// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.event;

public interface Listener {
}
