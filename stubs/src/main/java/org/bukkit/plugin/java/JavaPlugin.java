// Stand-in for Bukkit's JavaPlugin: a plug-in's server, data folder, config.yml and bundled files.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private URL description;
    private FileConfiguration config;

    /** Called by the server before onEnable; description is the plugin.yml the plug-in came from. */
    public void init(Server server, File dataFolder, URL description) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.description = description;
    }

    public void onEnable() {
    }

    public Server getServer() {
        return this.server;
    }

    public File getDataFolder() {
        return this.dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return this.server.getPluginManager().getCommand(name);
    }

    public FileConfiguration getConfig() {
        if (this.config == null) {
            this.config = YamlConfiguration.loadConfiguration(new File(this.dataFolder, "config.yml"));
        }
        return this.config;
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies a file that sits beside the plug-in's plugin.yml into the data folder. */
    public void saveResource(String name, boolean replace) {
        File file = new File(this.dataFolder, name);
        if (file.exists() && !replace) {
            return;
        }
        try (InputStream in = new URL(this.description, name).openStream()) {
            this.dataFolder.mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
