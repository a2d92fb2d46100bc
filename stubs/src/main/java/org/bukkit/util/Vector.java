// Stand-in for the game server API: only what ShowCase calls.
package org.bukkit.util;

public class Vector {
	public Vector(double x, double y, double z) {
	}
}
