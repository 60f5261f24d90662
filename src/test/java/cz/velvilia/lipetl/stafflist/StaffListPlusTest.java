/*
 * Each test gets a fresh server folder, starts the server through start, then feeds it console
 * lines through run and compares what the players were sent with the expected text. Parameterized
 * tests run twice, once with data.yml and once with mysql switched on in a copied config.yml, so
 * the same commands and replies are checked against both storages. The few replies that differ by
 * mode are chosen inline. The MySQL runs need a database named test on localhost that root can
 * reach with an empty password.
 */
package cz.velvilia.lipetl.stafflist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Players type /stafflist on the stand-in server; storage tests run on data.yml and on MariaDB. */
class StaffListPlusTest {
    /**
     * JUnit gives each test a new empty directory, so files written by one test never reach the
     * next.
     */
    @TempDir
    Path dir;
    private Server server;

    /** Starts the server as Alice joins; MySQL mode gets a new table. LuckPerms knows Carol; Erin has no prefix. */
    private void start(boolean mysql) throws Exception {
        // Written before the server starts, so the LuckPerms plug-in finds its config.yml when it
        // first reads it.
        Files.createDirectories(dir.resolve("plugins/LuckPerms"));
        Files.writeString(dir.resolve("plugins/LuckPerms/config.yml"), "prefixes: {Carol: '&cAdmin', Erin: ''}");
        if (mysql) {
            Files.createDirectories(dir.resolve("plugins/StaffListPlus"));
            // Copies the shipped config.yml with mysql: false turned into true. Because the file
            // already exists, saveDefaultConfig leaves it alone.
            Files.writeString(dir.resolve("plugins/StaffListPlus/config.yml"), Files.readString(Path.of("src/main/resources/config.yml")).replace("mysql: false", "mysql: true"));
            try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost/test", "root", "")) {
                // Dropping the table makes the plug-in's createTable start each MySQL run from an
                // empty staff_list.
                connection.createStatement().execute("DROP TABLE IF EXISTS staff_list");
            }
        }
        // Enabling the plug-ins here writes data.yml and config.yml, registers /stafflist and
        // creates the table in MySQL mode.
        this.server = new Server(dir.toFile());
        run("join Alice stafflistplus.*");
    }

    /** What the players got, without colour codes. */
    private String run(String line) throws Exception {
        // A section sign and the character after it form a colour code, so for example §cAdmin
        // becomes Admin.
        return this.server.dispatch(line).replaceAll("\u00a7.", "");
    }

    @Test
    void startWritesDefaultFiles() throws Exception {
        start(false);
        // Nothing has been added yet, so the file is still the bundled data.yml as copied.
        assertEquals("data: {}\n", Files.readString(dir.resolve("plugins/StaffListPlus/data.yml")));
        // Alice holds the permission but is not a stored member, so her join did not put her in
        // the staff map.
        assertTrue(run("Alice /stafflist").contains("Online: 0\nNo staff member is online.\n"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void listShowsStaffWhileOnline(boolean mysql) throws Exception {
        start(mysql);
        run("Alice /stafflist add Bob Moderator");
        // Bob must join after being added, since only a join puts a stored member into the online
        // map.
        run("join Bob");
        assertTrue(run("Alice /stafflist").contains("Online: 1\nBob - Moderator\n"));
        // Quitting takes Bob out of the map, which brings the count back to zero.
        run("quit Bob");
        assertTrue(run("Alice /stafflist").contains("Online: 0\nNo staff member is online.\n"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void addAndList(boolean mysql) throws Exception {
        start(mysql);
        assertEquals("[StaffList] Added Bob as Moderator.\n", run("Alice /stafflist add Bob Moderator"));
        run("Alice /stafflist add Dave Builder");
        assertEquals("Staff members:\nBob - Moderator\nDave - Builder\n", run("Alice /stafflist list"));
        // data.yml is only checked in file mode, where the member is stored under data.Bob.Role in
        // block style.
        assertTrue(mysql || Files.readString(dir.resolve("plugins/StaffListPlus/data.yml")).contains("Bob:\n    Role: Moderator"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void update(boolean mysql) throws Exception {
        start(mysql);
        run("Alice /stafflist add Bob Moderator");
        assertEquals("[StaffList] Updated Bob to Admin.\n", run("Alice /stafflist update Bob Admin"));
        assertEquals("Staff members:\nBob - Admin\n", run("Alice /stafflist list"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void remove(boolean mysql) throws Exception {
        start(mysql);
        run("Alice /stafflist add Bob Moderator");
        assertEquals("[StaffList] Removed Bob.\n", run("Alice /stafflist remove Bob"));
        assertEquals("Staff members:\n", run("Alice /stafflist list"));
        // Removing the same name again differs by mode: file mode unsets the key silently, while
        // MySQL mode reports the name as not found.
        assertEquals(mysql ? "[StaffList] Cannot find user with nickname Bob!\n" : "[StaffList] Removed Bob.\n", run("Alice /stafflist remove Bob"));
    }

    /** In MySQL mode the answers follow the active column, which join sets and hide flips. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void hideToggles(boolean mysql) throws Exception {
        start(mysql);
        run("Alice /stafflist add Bob Moderator");
        // Bob joins with only stafflistplus.hide, and that is enough to use hide.
        run("join Bob stafflistplus.hide");
        assertEquals("[StaffList] You are now hidden from the staff list.\n", run("Bob /stafflist hide"));
        assertTrue(run("Alice /stafflist").contains("Online: 0\n"));
        // A second hide reverses the first, and Bob counts as online staff again.
        assertEquals("[StaffList] You are now shown in the staff list.\n", run("Bob /stafflist hide"));
        assertTrue(run("Alice /stafflist").contains("Online: 1\nBob - Moderator\n"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void luckPermsPrefixIsTheGroup(boolean mysql) throws Exception {
        start(mysql);
        // Without a group argument, add and update take the group from the LuckPerms prefix. The
        // reply shows the raw &c, while the list line shows only Admin, so there the prefix has
        // become a colour code that run strips.
        assertEquals("[StaffList] Added Carol as &cAdmin.\n", run("Alice /stafflist add Carol"));
        assertEquals("[StaffList] Updated Carol to &cAdmin.\n", run("Alice /stafflist update Carol"));
        assertEquals("Staff members:\nCarol - Admin\n", run("Alice /stafflist list"));
        // Nobody has no LuckPerms user and Erin's empty prefix counts as none, so both names get
        // the not-found reply.
        assertEquals("[StaffList] Nobody was not found!\n", run("Alice /stafflist add Nobody"));
        for (String command : new String[] {"add", "update"}) {
            assertEquals("[StaffList] Erin was not found!\n", run("Alice /stafflist " + command + " Erin"));
        }
    }

    @Test
    void helpAndNoPerm() throws Exception {
        start(false);
        run("join Dave");
        // add with no arguments and an unknown subcommand both fall back to the help text.
        assertTrue(run("Alice /stafflist add").startsWith("/stafflist - staff online\n"));
        assertTrue(run("Alice /stafflist what").startsWith("/stafflist - staff online\n"));
        for (String command : new String[] {"add Bob Moderator", "remove Bob", "update Bob Admin", "list", "hide", "what"}) {
            // Dave joined with no permissions, so every subcommand is refused, including what,
            // which gives Alice the help text.
            assertEquals("[StaffList] You don't have permission to do that.\n", run("Dave /stafflist " + command));
        }
    }
}
