// Stand-in for the game server: loads one plug-in jar and lets typed lines play the players.
package org.bukkit;

import static java.lang.Integer.parseInt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final CommandSender console;
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final JavaPlugin plugin;

	/** Reads plugin.yml through the loader, creates the main class and enables it. */
	@SuppressWarnings("unchecked")
	public Server(ClassLoader loader, PrintStream out) throws Exception {
		this.out = out;
		console = out::println;
		Bukkit.server = this;
		Map<String, Object> yml;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		((Map<String, Map<String, String>>) yml.get("commands"))
				.forEach((name, keys) -> commands.put(name, new Command(name, keys.get("usage"))));
		// Creates and enables only the one plug-in named by plugin.yml's main key, unlike a Bukkit
		// server, which loads every plug-in jar in its plugins folder.
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public void stop() {
		plugin.onDisable();
	}

	/** Plays one typed line. */
	public void line(String line) throws ReflectiveOperationException {
		String[] w = line.trim().split("\\s+");
		if (w[0].startsWith("/")) {
			command(console, w, 0);
		} else if (w.length > 1 && w[1].startsWith("/")) {
			command(getPlayer(w[0]), w, 1);
		} else {
			switch (w[0]) {
			case "look" -> getPlayer(w[1]).setTarget(block(w, 2));
			case "hold" -> getPlayer(w[1]).setItemInHand(new ItemStack(parseInt(w[2])));
			case "sneak" -> getPlayer(w[1]).setSneaking(w[2].equals("on"));
			case "perm" -> getPlayer(w[1]).addPermission(w[2]);
			case "block" -> {
				if (w.length > 4) {
					block(w, 1).setTypeId(parseInt(w[4]));
				} else {
					out.println(block(w, 1).getTypeId());
				}
			}
			case "hit" -> pluginManager.callEvent(new BlockDamageEvent(block(w, 2), getPlayer(w[1])));
			case "break" -> clearUnlessCancelled(new BlockBreakEvent(block(w, 2), getPlayer(w[1])));
			case "burn" -> clearUnlessCancelled(new BlockBurnEvent(block(w, 1)));
			case "fade" -> clearUnlessCancelled(new BlockFadeEvent(block(w, 1)));
			case "items" -> world.items.forEach(out::println);
			case "despawn" -> removeUnlessCancelled(new ItemDespawnEvent(item(w[1])), item(w[1]));
			case "pickup" -> removeUnlessCancelled(new PlayerPickupItemEvent(item(w[2])), item(w[2]));
			default -> out.println("Not known: " + line);
			}
		}
	}

	/** A command typed by the sender; a false answer from its executor sends the usage. */
	private void command(CommandSender sender, String[] w, int at) {
		String label = w[at].substring(1);
		// Permissions listed for a command in plugin.yml are not checked here, unlike Bukkit,
		// which refuses a sender lacking them before the executor runs.
		Command cmd = commands.get(label);
		if (cmd == null) {
			sender.sendMessage("Unknown command: " + label);
		} else if (cmd.getExecutor() == null
				|| !cmd.getExecutor().onCommand(sender, cmd, label, Arrays.copyOfRange(w, at + 1, w.length))) {
			// The usage is sent as written, unlike Bukkit, which first replaces <command> with the
			// label.
			sender.sendMessage(cmd.getUsage());
		}
	}

	private void clearUnlessCancelled(BlockEvent e) throws ReflectiveOperationException {
		pluginManager.callEvent(e);
		if (!e.isCancelled()) {
			e.getBlock().setTypeId(0);
		}
	}

	private void removeUnlessCancelled(Event e, Item item) throws ReflectiveOperationException {
		pluginManager.callEvent(e);
		if (!e.isCancelled()) {
			item.remove();
		}
	}

	public Player getPlayer(String name) {
		// Any name gives a player, made on first use, unlike Bukkit, which returns null for a
		// player who is not online.
		return players.computeIfAbsent(name, n -> new Player(n, world, out));
	}

	private Block block(String[] w, int at) {
		return world.getBlockAt(parseInt(w[at]), parseInt(w[at + 1]), parseInt(w[at + 2]));
	}

	private Item item(String number) {
		return world.items.stream().filter(i -> i.getNumber() == parseInt(number)).findFirst().orElseThrow();
	}

	/** java -jar stubs.jar PLUGIN.jar: reads lines from standard input until stop. */
	public static void main(String[] args) throws Exception {
		URL jar = new File(args[0]).toURI().toURL();
		Server server = new Server(new URLClassLoader(new URL[] { jar }, Server.class.getClassLoader()), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.line(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}
}
