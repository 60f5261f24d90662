/*
 * Keeps the plug-in's map of online staff in step with players joining and leaving, reading
 * membership from MySQL or from data.yml according to the mysql config flag. Each map entry is a
 * fixed three-element list: the rank, the last-seen value as text, and the string true.
 */
package cz.velvilia.lipetl.stafflist.listeners;

import cz.velvilia.lipetl.stafflist.StaffListPlus;
import cz.velvilia.lipetl.stafflist.storage.Connection;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Puts a stored staff member who joins into the staff map, and takes them out when they quit. In
 * MySQL mode the member's active column follows the map, as /stafflist hide expects.
 */
public class StaffListener implements Listener {
    private final StaffListPlus plugin;

    public StaffListener(StaffListPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (this.plugin.getConfig().getBoolean("mysql")) {
            Connection mysql = new Connection(this.plugin);
            // Fills this Connection with the player's row. isOnStaffList and the getters below
            // read that row, so they must come after this call.
            mysql.getUserByNickname(player.getName());
            if (mysql.isOnStaffList()) {
                mysql.setActiveByNickname(player.getName(), "1");
                this.plugin.getStaffUsers().put(player, List.of(mysql.getRank(), String.valueOf(mysql.getLastSeen()), "true"));
            }
        } else {
            String role = this.plugin.getFiles().getMember(player.getName());
            if (role != null) {
                // data.yml stores no last-seen time, so file mode puts the fixed text 0L in that
                // slot.
                this.plugin.getStaffUsers().put(player, List.of(role, "0L", "true"));
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Runs in both modes; removing a player who was never in the map does nothing.
        this.plugin.getStaffUsers().remove(event.getPlayer());
        if (this.plugin.getConfig().getBoolean("mysql")) {
            // Also runs for players who are not staff; the UPDATE then matches no row.
            new Connection(this.plugin).setActiveByNickname(event.getPlayer().getName(), "0");
        }
    }
}
