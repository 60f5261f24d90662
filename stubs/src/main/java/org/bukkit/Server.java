// Stand-in for a Bukkit server: loads the plug-ins on the classpath and runs a console of players.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final StringBuilder chat = new StringBuilder();

    /** Loads and enables every plug-in, with dir as the server folder. */
    public Server(File dir) throws Exception {
        this.pluginManager.loadPlugins(this, dir);
    }

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    /**
     * Runs "join player [permission ...]", "quit player" or "player /command [args]" and returns
     * the lines the players were sent meanwhile.
     */
    public String dispatch(String line) throws Exception {
        this.chat.setLength(0);
        String[] words = line.trim().split("\\s+");
        String label = words.length > 1 ? words[1].substring(1) : "";
        if (words.length > 1 && words[0].equals("join")) {
            Player player = new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)), this.chat);
            this.players.put(words[1], player);
            this.pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words.length > 1 && words[0].equals("quit") && this.players.containsKey(words[1])) {
            this.pluginManager.callEvent(new PlayerQuitEvent(this.players.remove(words[1])));
        } else if (words.length > 1 && words[1].startsWith("/") && this.players.containsKey(words[0]) && this.pluginManager.getCommand(label) != null) {
            this.pluginManager.getCommand(label).execute(this.players.get(words[0]), label, Arrays.copyOfRange(words, 2, words.length));
        } else {
            System.out.println("Unknown player or command.");
        }
        return this.chat.toString();
    }

    /** Starts a server in the folder given (default: this one) and reads the console until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        System.out.println("Server started.");
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine().trim()).equals("stop");) {
            try {
                server.dispatch(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
