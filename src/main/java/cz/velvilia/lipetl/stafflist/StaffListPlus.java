package cz.velvilia.lipetl.stafflist;

import cz.velvilia.lipetl.stafflist.commands.StaffListCommand;
import cz.velvilia.lipetl.stafflist.listeners.StaffListener;
import cz.velvilia.lipetl.stafflist.storage.Connection;
import cz.velvilia.lipetl.stafflist.storage.Files;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: writes the default config.yml and data.yml, registers /stafflist and the join/quit
 * listener, and keeps the online staff who are shown in the list.
 */
public class StaffListPlus extends JavaPlugin {
    /** Online, visible staff, each with rank, last-seen value and a flag. */
    private final HashMap<Player, List<String>> staffUsers = new HashMap<>();
    private boolean supportedLuckPerms;
    private FileConfiguration data;
    private Files files;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        saveResource("data.yml", false);
        this.data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "data.yml"));
        this.files = new Files(this);
        this.supportedLuckPerms = getServer().getPluginManager().getPlugin("LuckPerms") != null;
        if (getConfig().getBoolean("mysql")) {
            new Connection(this).createTable();
        }
        getCommand("stafflist").setExecutor(new StaffListCommand(this));
        getServer().getPluginManager().registerEvents(new StaffListener(this), this);
    }

    public HashMap<Player, List<String>> getStaffUsers() {
        return this.staffUsers;
    }

    public boolean isSupportedLuckPerms() {
        return this.supportedLuckPerms;
    }

    public Files getFiles() {
        return this.files;
    }

    public FileConfiguration getData() {
        return this.data;
    }
}
