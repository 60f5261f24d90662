package cz.velvilia.lipetl.stafflist.storage;

import cz.velvilia.lipetl.stafflist.StaffListPlus;

import java.io.File;
import java.io.IOException;

/**
 * Staff members in data.yml, where a member's group is data.name.Role. Every change is saved to
 * the file at once.
 */
public class Files {
    private final StaffListPlus plugin;

    public Files(StaffListPlus plugin) {
        this.plugin = plugin;
    }

    public void addPlayerToFiles(String name, String group) {
        this.plugin.getData().set("data." + name + ".Role", group);
        save();
    }

    public void removePlayerFromFiles(String name) {
        this.plugin.getData().set("data." + name, null);
        save();
    }

    public void updateRole(String name, String role) {
        addPlayerToFiles(name, role);
    }

    /** The member's role, or null for a name that is not stored. */
    public String getMember(String name) {
        return this.plugin.getData().getString("data." + name + ".Role");
    }

    private void save() {
        try {
            this.plugin.getData().save(new File(this.plugin.getDataFolder(), "data.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
