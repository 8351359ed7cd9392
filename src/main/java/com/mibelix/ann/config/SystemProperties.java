/*
 * Holds system-wide settings read from bamboo.properties in a config directory: debug, logging,
 * console output, and the log and data paths. loadFromFile parses the file and then calls
 * initialize to copy those values into fields, and the setters can override them afterwards. The
 * database connection, network name and status interval are not cached; they are read from the
 * stored properties on each call.
 */
package com.mibelix.ann.config;

import com.mibelix.db.ConnectionConfig;
import com.mibelix.util.PropertiesUtil;
import com.mibelix.util.Validate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class SystemProperties {
	
	public static final String DEFAULT_DATA_DIR = "testcases";
	public static final String DEFAULT_LOG_DIR = "logs";
	public static final String DEFAULT_CONFIG_DIR = "./config";
	
	public static final String DEFAULT_NUMBER_FORMAT = "##0.00000";
	
	/**
	 * Kept after loading so the on-demand getters can read keys; null until loadFromFile runs.
	 */
	Properties properties = null;
	
	private String dataPath = DEFAULT_DATA_DIR; 
	private boolean isDebug = false;
	private String logPath = DEFAULT_LOG_DIR;
	private boolean loggingEnabled = false;
	private boolean sysOutEnabled = false;
	
	static final String PROP_FILE_NAME = "bamboo.properties";

	
	public void loadFromFile() throws Exception {
		loadFromFile(DEFAULT_CONFIG_DIR);
	}
	
	/**
	 * The properties are replaced with an empty set before the file is opened, so a missing file
	 * leaves them empty while the fields keep their old values; closing in finally covers a
	 * failing initialize.
	 */
	public void loadFromFile(String filePath) throws Exception {
		properties = new Properties();
		File f = new File(filePath, PROP_FILE_NAME);
		InputStream is = new FileInputStream(f);
		try {
			properties.load(is);
			initialize();
		} finally {
			is.close();
		}
	}
	
	/**
	 * Builds a new ConnectionConfig on each call and keeps that object's own defaults for any key
	 * the file lacks.
	 */
	public ConnectionConfig getConnectionConfig() {
		ConnectionConfig config = new ConnectionConfig();
		config.setDriverName(PropertiesUtil.getProperty(properties,"system.db.driver",config.getDriverName()));
		config.setUrl(PropertiesUtil.getProperty(properties,"system.db.url",config.getUrl()));
		config.setUser(PropertiesUtil.getProperty(properties,"system.db.user",config.getUser()));
		config.setPassword(PropertiesUtil.getProperty(properties,"system.db.password",config.getPassword()));
		config.setDbActive(PropertiesUtil.getBooleanProperty(properties, "system.db.active", config.isDbActive()));
		return config;
	}
	
	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}
	
	public void setLoggingEnabled(boolean enabled) {
		this.loggingEnabled = enabled;
	}
	
	public boolean isSysOutEnabled() {
		return sysOutEnabled;
	}

	public void setSysOutEnabled(boolean sysOutEnabled) {
		this.sysOutEnabled = sysOutEnabled;
	}

	public void setDataPath(String path) {
		this.dataPath = path;
	}
	
	public void setDebug(boolean debug) {
		this.isDebug = debug;
	}
	
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
	
	private void initialize() {
		this.isDebug = PropertiesUtil.getBooleanProperty(properties, "system.debug", false);
		this.loggingEnabled = PropertiesUtil.getBooleanProperty(properties, "system.log.enabled", false);
		this.sysOutEnabled = PropertiesUtil.getBooleanProperty(properties, "system.sysout.enabled", false);
		// A key that is present but blank falls back to the default directory, not only a missing
		// key.
		String temp = PropertiesUtil.getProperty(properties,"system.log_path",DEFAULT_LOG_DIR);
		this.logPath = Validate.isBlank(temp)? DEFAULT_LOG_DIR : temp;
		temp = PropertiesUtil.getProperty(properties,"system.data_path",DEFAULT_DATA_DIR);
		this.dataPath = Validate.isBlank(temp)? DEFAULT_DATA_DIR: temp;
	}

	public boolean isDebug() {
		return isDebug;
	}
	
	/**
	 * Returns "Bamboo" before any load, but an empty string after loading if the key is absent.
	 */
	public String networkName() {
		if (properties == null) return "Bamboo";
		return PropertiesUtil.getProperty(properties, "process.network.name", "");
	}
	
	public String getLogPath() {
		return this.logPath;
	}

	public boolean isSysoutEnabled() {
		return this.sysOutEnabled;
	}
	
	/**
	 * 60000 ms (one minute) applies both before loading and when the key is missing.
	 */
	public int getStatusIntervalMsec() {
		if (properties == null) return 60000;
		return PropertiesUtil.getIntProperty(properties, "system.status_interval_msec", 60000);
	}
	
	public String getDataPath() {
		return this.dataPath;
	}
}
