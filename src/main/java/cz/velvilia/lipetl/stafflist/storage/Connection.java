/*
 * Turns each staff operation into one SQL statement against staff_list, whose primary key is the
 * nickname. Writes go through execute, which binds its values to the placeholders in the order
 * given, so argument order must match the SQL. SQL failures are printed and swallowed. A failed
 * write returns normally, and a failed lookup leaves the object not valid. A failed listing
 * returns the header plus whatever lines were read before the error.
 */
package cz.velvilia.lipetl.stafflist.storage;

import cz.velvilia.lipetl.stafflist.StaffListPlus;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Staff members in the MySQL table staff_list, with the database settings of config.yml. Each call
 * opens its own connection; getUserByNickname loads a row that isValid and the getters read.
 */
public class Connection {
    private final StaffListPlus plugin;
    private boolean valid;
    private String rank;
    private long lastSeen;
    private boolean active;

    public Connection(StaffListPlus plugin) {
        this.plugin = plugin;
    }

    private java.sql.Connection open() throws SQLException {
        FileConfiguration config = this.plugin.getConfig();
        return DriverManager.getConnection("jdbc:mysql://" + config.getString("database.host") + ":" + config.getInt("database.port") + "/" + config.getString("database.name"),
                config.getString("database.user"), config.getString("database.password"));
    }

    private void execute(String sql, Object... values) {
        // try-with-resources closes the statement and then the connection, even when executeUpdate
        // throws.
        try (java.sql.Connection connection = open(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1, hence i + 1. setObject picks the SQL type
                // from the Java value, for example a long for last_seen and a boolean for active.
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createTable() {
        // rank is back-quoted because it is a keyword in MySQL. IF NOT EXISTS lets this run at
        // every enable without touching existing rows.
        execute("CREATE TABLE IF NOT EXISTS staff_list (nickname VARCHAR(16) PRIMARY KEY, `rank` VARCHAR(64), last_seen BIGINT, active BOOLEAN)");
    }

    public void addStaffUser(String nickname, String rank, long lastSeen, boolean active) {
        // REPLACE deletes any row with the same nickname and inserts the new one, so adding an
        // existing member overwrites its rank, last_seen and active instead of failing.
        execute("REPLACE INTO staff_list (nickname, `rank`, last_seen, active) VALUES (?, ?, ?, ?)", nickname, rank, lastSeen, active);
    }

    public void removeStaffUser(String nickname) {
        // Deleting a nickname that has no row is not reported; the caller cannot tell the two
        // cases apart.
        execute("DELETE FROM staff_list WHERE nickname = ?", nickname);
    }

    public void updateUserByNickname(String nickname, String rank) {
        execute("UPDATE staff_list SET `rank` = ? WHERE nickname = ?", rank, nickname);
    }

    public void setActiveByNickname(String nickname, String active) {
        // The value is sent as text, for example "1" from the join listener and "0" from the quit
        // listener.
        execute("UPDATE staff_list SET active = ? WHERE nickname = ?", active, nickname);
    }

    public void getUserByNickname(String nickname) {
        // Cleared first so that a missing row or an SQL error leaves isValid false. rank, lastSeen
        // and active are not cleared and keep any earlier lookup's values.
        this.valid = false;
        try (java.sql.Connection connection = open(); PreparedStatement statement = connection.prepareStatement("SELECT `rank`, last_seen, active FROM staff_list WHERE nickname = ?")) {
            statement.setString(1, nickname);
            ResultSet row = statement.executeQuery();
            // nickname is the primary key, so at most one row can match.
            if (row.next()) {
                this.valid = true;
                // Columns are read by position in the SELECT: 1 is rank, 2 is last_seen, 3 is
                // active.
                this.rank = row.getString(1);
                this.lastSeen = row.getLong(2);
                this.active = row.getBoolean(3);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The members-list header and one line per member, as /stafflist list makes for data.yml. */
    public String getAllStaffUsers() {
        FileConfiguration config = this.plugin.getConfig();
        // With a header of Staff members: and a line of %name% - %group%, two rows give "Staff
        // members:\nBob - Moderator\nDave - Builder\n".
        StringBuilder list = new StringBuilder(config.getString("members-list.header")).append("\n");
        try (java.sql.Connection connection = open(); ResultSet row = connection.createStatement().executeQuery("SELECT nickname, `rank` FROM staff_list")) {
            while (row.next()) {
                list.append(config.getString("members-list.line").replace("%name%", row.getString(1)).replace("%group%", row.getString(2))).append("\n");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On an SQL error this still returns the header and any lines appended before the failure.
        return list.toString();
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Reports the same flag as isValid: true only when the last getUserByNickname found a row.
     */
    public boolean isOnStaffList() {
        return this.valid;
    }

    public String getRank() {
        return this.rank;
    }

    public long getLastSeen() {
        return this.lastSeen;
    }

    public boolean isActive() {
        return this.active;
    }
}
