package com.mibelix.util;

import java.util.Properties;

/**
 * This class provides useful functions to enable simpler code. Such as retrieving generic objects from
 * properties.
 * 
 */
public class PropertiesUtil {

	/**
	 * This returns the value of property with bool default
	 * 
	 * @param prop
	 * @param name
	 * @param def
	 * @return
	 */
	public static final boolean getBooleanProperty(Properties prop, String name,
			boolean def) {

		String value = prop.getProperty(name);
		if (value == null)
			return def;
		// Only "true" in any letter case gives true. Any other present value, such as "yes", gives
		// false.
		return Boolean.parseBoolean(value);
	}

	/**
	 * This returns the value of property with double default
	 * 
	 * @param prop
	 * @param name
	 * @param def
	 * @return
	 */
	public static final double getDoubleProperty(Properties prop, String name,
			double def) {

		String value = prop.getProperty(name);
		if (value == null)
			return def;
		// The default applies only to a missing key. A malformed value throws
		// NumberFormatException.
		return Double.parseDouble(value);
	}

	/**
	 * This returns the value of property with int default
	 * 
	 * @param prop
	 * @param name
	 * @param def
	 * @return
	 */
	public static final int getIntProperty(Properties prop, String name, int def) {

		String value = prop.getProperty(name);
		if (value == null)
			return def;
		// A non-numeric or out-of-range value throws rather than falling back to def.
		return Integer.parseInt(value);
	}

	/**
	 * This returns the value of property with string default
	 * 
	 * @param prop
	 * @param name
	 * @param def
	 * @return
	 */
	public static final String getProperty(Properties prop, String name, String def) {

		String value = prop.getProperty(name);
		if (value == null)
			return def;
		return value;
	}
}
