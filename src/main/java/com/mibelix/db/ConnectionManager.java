package com.mibelix.db;

import com.mibelix.util.Logger;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Holds one JDBC connection for the process. Failures are logged, not thrown, so the caller goes
 * on without a connection.
 */
public class ConnectionManager {
    private Connection connection = null;

    public ConnectionManager(ConnectionConfig config) {
        try {
            // The driver jar named by system.db.driver must be on the classpath.
            Class.forName(config.getDriverName());
            connection = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
        } catch (Exception e) {
            Logger.getLogger().error("Unable to connect to " + config.getUrl() + ": " + e.toString(), e);
        }
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            Logger.getLogger().error("Unable to close connection: " + e.toString(), e);
        }
    }
}
