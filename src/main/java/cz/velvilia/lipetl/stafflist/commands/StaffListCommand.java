/*
 * Handles the staff-list command for players. With no arguments it prints the configured staff
 * list, built from the plugin's shared map of listed staff players; with a subcommand (add,
 * remove, update, list, hide) it edits or shows stored staff entries. Each subcommand picks its
 * storage through the "mysql" config flag: a per-call Connection when true, and the plugin's file
 * store and data config otherwise. A group comes either from an argument typed by the sender or
 * from the named user's LuckPerms prefix. The hide subcommand edits the same shared map that the
 * no-argument listing reads through processData.
 */
package cz.velvilia.lipetl.stafflist.commands;

import cz.velvilia.lipetl.stafflist.StaffListPlus;
import cz.velvilia.lipetl.stafflist.storage.Connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffListCommand implements CommandExecutor {
    private final StaffListPlus plugin;
    /**
     * Buffer for the members block of the listing. It is replaced with a fresh builder before each
     * processData call, so text from an earlier command never carries over.
     */
    private StringBuilder sb;

    public StaffListCommand(StaffListPlus plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so the server never prints the command's usage text. Senders that
     * are not players get no reply at all.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            // A new Connection is built on each call, even for branches that only use the file
            // store.
            Connection mysql = new Connection(this.plugin);
            String prefix = this.plugin.getConfig().getString("prefix");
            if (args.length == 0) {
                try {
                    // The rank sits at index 0 of each player's list. The map's size becomes the
                    // %active% value.
                    HashMap<Player, List<String>> data = this.plugin.getStaffUsers();

                    sb = new StringBuilder();
                    processData(data);

                    // Each configured line is sent on its own. A line holding both %active% and
                    // %members% is sent once for each token, with only that token replaced each
                    // time. For example, with three entries in the map, "Staff (%active%)" is sent
                    // as "Staff (3)".
                    for (String line : this.plugin.getConfig().getStringList("list.message")) {
                        if (line.contains("%active%")) {
                            sender.sendMessage(colored(line.replace("%active%", "" + data.size())));
                        }
                        if (line.contains("%members%")) {
                            sender.sendMessage(colored(line.replace("%members%", sb.toString())));
                        }

                        if (!line.contains("%members%") && !line.contains("%active%")) {
                            sender.sendMessage(colored(line));
                        }
                    }

                } catch (Exception e) {
                    // Any failure here, such as a missing list.staff-member-line thrown from
                    // processData before the loop, is only printed to the console. The player then
                    // sees none of the listing.
                    e.printStackTrace();
                }

                return true;
            }
            // Subcommands are matched without regard to case. An unknown word falls out of the
            // switch to the help check below.
            switch (args[0].toLowerCase()) {
                case "add":
                    // The wildcard permission grants each subcommand; every case checks it the
                    // same way alongside its own node.
                    if (sender.hasPermission("stafflistplus.addmember") || sender.hasPermission("stafflistplus.*")) {
                        // With three arguments the group is taken as typed. For example, "add
                        // Steve Admin" stores Steve with group Admin.
                        if (args.length == 3) {
                            if (this.plugin.getConfig().getBoolean("mysql")) {
                                mysql.addStaffUser(args[1], args[2], 0L, false);
                            } else {
                                this.plugin.getFiles().addPlayerToFiles(args[1], args[2]);
                            }
                            // Colour codes are translated before the placeholders are filled. Any
                            // & codes inside the typed name or group are therefore shown
                            // literally.
                            sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.added")).replace("%name%", args[1]).replace("%group%", args[2]));
                            return true;
                        }
                        // With two arguments the group is the user's LuckPerms prefix.
                        if (args.length == 2) {
                            // Without LuckPerms support the command ends silently, with no
                            // message.
                            if (!plugin.isSupportedLuckPerms()) {
                                return true;
                            }
                            LuckPerms api = LuckPermsProvider.get();
                            try {
                                // getUser returns null for a user LuckPerms has not loaded, and
                                // the prefix itself may be null. Either case throws here and
                                // becomes the not-found message, so the repeated lookups below
                                // only run when a prefix exists.
                                Objects.requireNonNull(api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix());
                            } catch (Exception e) {
                                sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.not-found", "&c%name% was not found!")).replace("%name%", args[1]));
                                return true;
                            }
                            if (this.plugin.getConfig().getBoolean("mysql")) {
                                mysql.addStaffUser(args[1], api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix(), 0L, false);
                            } else {
                                this.plugin.getFiles().addPlayerToFiles(args[1], api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix());
                            }
                            sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.added")).replace("%name%", args[1]).replace("%group%", api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix()));
                            return true;
                        }
                        // Any other argument count shows the help lines instead.
                        for (String line : this.plugin.getConfig().getStringList("help")) {
                            sender.sendMessage(colored(line));
                        }
                        return true;
                    }
                    sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.no-perm")));
                    return true;
                case "remove":
                    if (sender.hasPermission("stafflistplus.removemember") || sender.hasPermission("stafflistplus.*")) {
                        if (args.length == 2) {
                            if (this.plugin.getConfig().getBoolean("mysql")) {
                                // On MySQL the user is looked up first and the result is checked
                                // through isValid. An unknown nickname gets a fixed red message
                                // instead of messages.removed.
                                mysql.getUserByNickname(args[1]);
                                if (mysql.isValid()) {
                                    mysql.removeStaffUser(args[1]);
                                } else {
                                    sender.sendMessage(colored(prefix + "&cCannot find user with nickname &7" + args[1] + "&c!"));
                                    return true;
                                }
                            } else {
                                // The file branch removes without checking that the name exists,
                                // so the removed message is sent either way.
                                this.plugin.getFiles().removePlayerFromFiles(args[1]);
                            }
                            sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.removed")).replace("%name%", args[1]));
                            return true;
                        }
                        for (String line : this.plugin.getConfig().getStringList("help")) {
                            sender.sendMessage(colored(line));
                        }
                        return true;
                    }
                    sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.no-perm")));
                    return true;
                case "update":
                    if (sender.hasPermission("stafflistplus.updatemember") || sender.hasPermission("stafflistplus.*")) {
                        if (args.length == 3) {
                            if (this.plugin.getConfig().getBoolean("mysql")) {
                                // Updating follows the same look-up-then-check order as remove, so
                                // an update never creates a new MySQL entry.
                                mysql.getUserByNickname(args[1]);
                                if (mysql.isValid()) {
                                    mysql.updateUserByNickname(args[1], args[2]);
                                } else {
                                    sender.sendMessage(colored(prefix + "&cCannot find user with nickname &7" + args[1] + "&c!"));
                                    return true;
                                }
                            } else {
                                this.plugin.getFiles().updateRole(args[1], args[2]);
                            }
                            sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.updated")).replace("%name%", args[1]).replace("%group%", args[2]));
                            return true;
                        }
                        if (args.length == 2) {
                            if (!plugin.isSupportedLuckPerms()) {
                                return true;
                            }
                            LuckPerms api = LuckPermsProvider.get();
                            try {
                                Objects.requireNonNull(api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix());
                            } catch (Exception e) {
                                sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.not-found", "&c%name% was not found!")).replace("%name%", args[1]));
                                return true;
                            }
                            // The prefix was confirmed above, but on MySQL the user must also
                            // already be stored before its group is changed.
                            if (this.plugin.getConfig().getBoolean("mysql")) {
                                mysql.getUserByNickname(args[1]);
                                if (mysql.isValid()) {
                                    mysql.updateUserByNickname(args[1], api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix());
                                } else {
                                    sender.sendMessage(colored(prefix + "&cCannot find user with nickname &7" + args[1] + "&c!"));
                                    return true;
                                }

                            } else {
                                this.plugin.getFiles().updateRole(args[1], api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix());
                            }
                            sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.updated")).replace("%name%", args[1]).replace("%group%", api.getUserManager().getUser(args[1]).getCachedData().getMetaData().getPrefix()));
                            return true;
                        }
                        for (String line : this.plugin.getConfig().getStringList("help")) {
                            sender.sendMessage(colored(line));
                        }
                        return true;
                    }
                    sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.no-perm")));
                    return true;
                case "list":
                    if (sender.hasPermission("stafflistplus.listmembers") || sender.hasPermission("stafflistplus.*")) {
                        // With MySQL, the Connection builds the whole list text itself. The
                        // members-list header and line settings are used only for the file store.
                        if (this.plugin.getConfig().getBoolean("mysql")) {
                            sender.sendMessage(colored(mysql.getAllStaffUsers()));
                            return true;
                        }
                        StringBuilder list = new StringBuilder();
                        list.append(this.plugin.getConfig().getString("members-list.header")).append("\n");
                        // Each key under the data section is one stored member, and its group is
                        // read from that member's Role field.
                        for (String name : this.plugin.getData().getConfigurationSection("data").getKeys(false)) {
                            String rank = this.plugin.getData().getString("data." + name + ".Role");
                            try {
                                // If members-list.line is missing or a member has no Role, replace
                                // throws. The empty catch then skips that member silently.
                                String message = this.plugin.getConfig().getString("members-list.line").replace("%name%", name).replace("%group%", rank);

                                list.append(message).append("\n");
                            } catch (Exception exception) {
                            }
                        }
                        // All lines, header included, are joined with newlines and sent as one
                        // message.
                        sender.sendMessage(colored(list.toString()));
                        return true;
                    }
                    sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.no-perm")));
                    return true;
                case "hide":
                    if (sender.hasPermission("stafflistplus.hide") || sender.hasPermission("stafflistplus.*")) {
                        if (this.plugin.getConfig().getBoolean("mysql")) {
                            // On MySQL the sender's own row is loaded, and its active flag decides
                            // which way the toggle goes.
                            mysql.getUserByNickname(sender.getName());

                            // A sender not on the staff list falls through to the final return
                            // without any message.
                            if (mysql.isOnStaffList()) {
                                if (!mysql.isActive()) {
                                    // The entry is marked active, and a list of rank, last seen
                                    // and "true" is added to the shared map. This keeps the layout
                                    // processData reads, with the rank at index 0.
                                    mysql.setActiveByNickname(sender.getName(), "1");
                                    List<String> data = new ArrayList<>();
                                    data.add(mysql.getRank());
                                    data.add(String.valueOf(mysql.getLastSeen()));
                                    data.add("true");

                                    this.plugin.getStaffUsers().put((Player) sender, data);
                                    sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.unhide", "&7You unhidden yourself from stafflist!")));
                                    return true;
                                } else {
                                    // The row is loaded again before hiding. The active flag is
                                    // then written as "0" and the player leaves the shared map, so
                                    // the no-argument listing drops them at once.
                                    mysql.getUserByNickname(sender.getName());

                                    if (mysql.isOnStaffList()) {
                                        mysql.setActiveByNickname(sender.getName(), "0");
                                        this.plugin.getStaffUsers().remove(sender);
                                        sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.hide", "&7You hidden yourself from stafflist!")));
                                    }
                                    return true;
                                }
                            }
                        } else {
                            // With the file store, presence in the shared map is the visible
                            // state. A stored member missing from the map is added to it; one
                            // already in it is removed.
                            for (String name : this.plugin.getData().getConfigurationSection("data").getKeys(false)) {
                                if (sender.getName().equals(name)) {
                                    if (!this.plugin.getStaffUsers().containsKey(sender)) {

                                        List<String> data = new ArrayList<>();
                                        data.add(this.plugin.getFiles().getMember(sender.getName()));
                                        // The second element is the literal text "0L" rather than
                                        // a time read from the file store.
                                        data.add("0L");
                                        data.add("true");

                                        this.plugin.getStaffUsers().put((Player) sender, data);
                                        sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.unhide", "&7You unhidden yourself from stafflist!")));
                                        return true;
                                    } else {
                                        // This inner loop repeats the name match already made
                                        // above, so the sender is removed from the map.
                                        for (String member : this.plugin.getData().getConfigurationSection("data").getKeys(false)) {
                                            if (sender.getName().equals(member)) {
                                                this.plugin.getStaffUsers().remove(sender);
                                            }
                                        }
                                        sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.hide", "&7You hidden yourself from stafflist!")));
                                        return true;
                                    }
                                }
                            }
                            // A sender whose name is not a key in the data section gets no
                            // message.
                            return true;
                        }
                        return true;
                    }
                    sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.no-perm")));
                    return true;
            }
            // Help for unknown subcommands is shown only with the help or wildcard permission;
            // otherwise the no-permission message is sent.
            if (sender.hasPermission("stafflistplus.help") || sender.hasPermission("stafflistplus.*")) {
                for (String line : this.plugin.getConfig().getStringList("help")) {
                    sender.sendMessage(colored(line));
                }
                return true;
            }
            sender.sendMessage(colored(prefix + this.plugin.getConfig().getString("messages.no-perm")));
        }
        return true;
    }

    /**
     * Appends one configured line per map entry to sb, each ending in a newline. %name% comes from
     * the player and %rank% from element 0 of its list. Iteration follows HashMap order, so the
     * order of names is not fixed. With an empty map it appends the no-staff line instead. sb must
     * be set before this is called.
     */
    private void processData(HashMap<Player, List<String>> map) {
        if (!map.isEmpty()) {
            for (Player player : map.keySet()) {
                String rank = map.get(player).get(0);

                // The "" given to requireNonNull is only the exception message. A missing
                // list.staff-member-line still throws, and onCommand's catch handles it.
                String message = Objects.requireNonNull(plugin.getConfig().getString("list.staff-member-line"), "").replace("%name%", player.getName()).replace("%rank%", rank);

                sb.append(message).append("\n");
            }
        } else {
            sb.append(plugin.getConfig().getString("list.no-staff-member-online")).append("\n");
        }
    }

    /**
     * Turns & colour codes into the section-sign codes that chat uses. For example, "&cHi" is
     * shown as a red "Hi".
     */
    private String colored(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
