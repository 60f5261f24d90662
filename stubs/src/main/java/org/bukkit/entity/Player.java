// Stand-in for Bukkit's Player: a name, the permissions given at join; messages are printed and kept in chat.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final StringBuilder chat;

    public Player(String name, Set<String> permissions, StringBuilder chat) {
        this.name = name;
        this.permissions = permissions;
        this.chat = chat;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            System.out.println("[" + this.name + "] " + line);
            this.chat.append(line).append('\n');
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.permissions.contains(permission);
    }

    @Override
    public String getName() {
        return this.name;
    }
}
