/*
 * Names the four run modes and turns a text name into one, ignoring case and falling back to TRAIN
 * for a blank name.
 */
package com.mibelix.ann.config;

import com.mibelix.util.Validate;

public enum NetworkMode {
	TRAIN("Train"), TEST("Test"), VALIDATE("Validate"), PREDICT("Predict");
	private final String name;
	private NetworkMode(String name) {
		this.name = name;
	}
	public static NetworkMode lookup(String name) throws Exception {
		for (NetworkMode x : NetworkMode.values()) {
			if (x.name.equalsIgnoreCase(name))
				return x;
		}
		// A non-blank name that matches no mode throws.
		if (!Validate.isBlank(name))
			throw new Exception("Invalid network mode: "+name);
		return NetworkMode.TRAIN;
	}
};
