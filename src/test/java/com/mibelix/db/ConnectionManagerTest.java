/*
 * Tests ConnectionManager against an H2 in-memory database: that it keeps the database alive until
 * close, that a bad URL is logged instead of thrown, and that NetworkContext makes no manager when
 * the shipped settings keep the database off.
 */
package com.mibelix.db;

import com.mibelix.core.NetworkContext;
import com.mibelix.util.Logger;
import org.junit.jupiter.api.Test;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConnectionManagerTest {

    /**
     * Every connection to this URL within the JVM shares one named in-memory database.
     */
    private static final String URL = "jdbc:h2:mem:bamboo_test";

    private static ConnectionConfig config(String url) {
        ConnectionConfig config = new ConnectionConfig();
        config.setDriverName("org.h2.Driver");
        config.setUrl(url);
        config.setUser("sa");
        config.setPassword("");
        return config;
    }

    private static boolean hasTable() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "sa", "")) {
            // H2 stores unquoted names in upper case, so the table created as results is looked up
            // as RESULTS.
            return connection.getMetaData().getTables(null, null, "RESULTS", null).next();
        }
    }

    @Test
    void keepsTheDatabaseOpenUntilClosed() throws Exception {
        // An H2 in-memory database lives only while a connection to it is open.
        ConnectionManager manager = new ConnectionManager(config(URL));
        // This connection closes at the end of the block, so afterwards only the manager's
        // connection keeps the database and its table alive.
        try (Connection connection = DriverManager.getConnection(URL, "sa", "")) {
            connection.createStatement().execute("CREATE TABLE results (id INT)");
        }
        assertTrue(hasTable());
        manager.close();
        // Once the manager closes, no connection is left, so H2 drops the database and the next
        // connect finds a new, empty one.
        assertFalse(hasTable());
    }

    @Test
    void badUrlIsLoggedNotThrown() {
        // Logging is switched on and its output goes to a StringWriter so that the message can be
        // read back; logPath is set before getLogger is called.
        Logger.logPath = "target";
        Logger.loggingEnabled = true;
        StringWriter log = new StringWriter();
        Logger.getLogger().setWriter(log);
        // No driver accepts this URL, so the connect fails. The constructor must catch that, and
        // close must then cope with a null connection.
        new ConnectionManager(config("jdbc:nosuchdb:bamboo")).close();
        assertTrue(log.toString().contains("Unable to connect to jdbc:nosuchdb:bamboo"), log.toString());
    }

    @Test
    void contextConnectsOnlyWhenTheDbIsActive() {
        // The shipped ./config/bamboo.properties has system.db.active=false.
        NetworkContext.getInstance();
        // getInstance reads the shipped settings from the working directory; the static connMgr
        // stays null while the database is inactive.
        assertNull(NetworkContext.connMgr);
    }
}
