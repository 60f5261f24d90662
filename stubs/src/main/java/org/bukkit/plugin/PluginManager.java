// Stand-in for Bukkit's PluginManager: the loaded plug-ins, their commands and their event listeners.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    /** Creates and enables the plug-in of each plugin.yml on the classpath, in dir/plugins/name/. */
    public void loadPlugins(Server server, File dir) throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            YamlConfiguration description = YamlConfiguration.load(url.openStream());
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getConstructor().newInstance();
            ConfigurationSection declared = description.getConfigurationSection("commands");
            if (declared != null) {
                declared.getKeys(false).forEach(name -> this.commands.put(name, new PluginCommand()));
            }
            plugin.init(server, new File(dir, "plugins/" + description.getString("name")), url);
            this.plugins.put(description.getString("name"), plugin);
        }
        this.plugins.values().forEach(JavaPlugin::onEnable);
    }

    public JavaPlugin getPlugin(String name) {
        return this.plugins.get(name);
    }

    public PluginCommand getCommand(String name) {
        return this.commands.get(name);
    }

    /**
     * The plugin argument is ignored here; Bukkit ties each listener to its plug-in and refuses
     * one that is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        this.listeners.add(listener);
    }

    /** Calls every @EventHandler method whose parameter takes this event. */
    public void callEvent(Object event) throws Exception {
        for (Listener listener : this.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    // A handler's exception propagates out of callEvent here, whereas Bukkit logs
                    // it and goes on to the next handler.
                    method.invoke(listener, event);
                }
            }
        }
    }
}
