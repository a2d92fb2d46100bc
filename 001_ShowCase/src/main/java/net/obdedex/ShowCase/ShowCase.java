/*
 * Plugin entry point that registers the listener and command executors, then restores saved
 * showcases from the backup file, or creates its folder and an empty file when none exists. On
 * shutdown it removes the displayed item entities and leaves the file for the next start.
 */
package net.obdedex.ShowCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class ShowCase extends JavaPlugin {

	@Override
	public void onEnable() {
		// Each registration makes its own PlayerListener; they still act on one set of cases
		// because its maps are static.
		this.getServer().getPluginManager().registerEvents(new PlayerListener(), this);
		this.getCommand("showcase").setExecutor(new PlayerListener());
		this.getCommand("showclean").setExecutor(new PlayerListener());
		this.getCommand("showand").setExecutor(new PlayerListener());
		File file = new File("plugins/IGGCShowCase/showcases.bin");
		File dirs = new File("plugins/IGGCShowCase");
		if(file.exists()) {
			// the file may still be empty when no showcase was ever saved
			HashMap<String,Object[]> loaded = loadMap("plugins/IGGCShowCase/showcases.bin");
			if (loaded != null) {
				PlayerListener.backup = loaded;
			}
			// reInit runs even when loading failed, drawing whatever backup already holds.
			PlayerListener.reInit();
		}
		else {
			try {
				dirs.mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisable() {
		PlayerListener.delAll();
	}

	
	@SuppressWarnings("unchecked")
	public HashMap<String,Object[]> loadMap(String path)
    {
        HashMap<String,Object[]> retMap;

        try (FileInputStream fis = new FileInputStream(path); ObjectInputStream ois = new ObjectInputStream(fis))
        {
            retMap = (HashMap<String,Object[]>)ois.readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return retMap;
    }
	
}
