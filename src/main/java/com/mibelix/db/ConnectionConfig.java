/*
 * Plain holder of JDBC connection settings that ConnectionManager reads once, in its constructor.
 * Every field starts as null or false, so a config used before its setters run gives a null driver
 * name and URL.
 */
package com.mibelix.db;

/**
 * JDBC connection settings, read from the "system.db.*" keys of bamboo.properties.
 */
public class ConnectionConfig {
    private String driverName = null;
    private String url = null;
    private String user = null;
    private String password = null;
    /**
     * Stays false unless set; ConnectionManagerTest expects the context to make no connection
     * manager when the shipped settings leave it false.
     */
    private boolean dbActive = false;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDbActive() {
        return dbActive;
    }

    public void setDbActive(boolean dbActive) {
        this.dbActive = dbActive;
    }
}
