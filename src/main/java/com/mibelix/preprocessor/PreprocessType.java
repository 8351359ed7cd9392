/*
 * Names the preprocessing modes; lookup matches a code case-insensitively, returns NONE for a
 * blank code and throws for any other unmatched one.
 */
package com.mibelix.preprocessor;

import com.mibelix.util.Validate;

public enum PreprocessType {
	NONE("NONE"), RANGE_CHECK("RANGE_CHECK"), NORMALIZE("NORMALIZE"),DATASMOOTHING("DATASMOOTHING");
	
	private final String code;

	PreprocessType(String code) {
		this.code = code;
	}

	public static PreprocessType lookup(String code) throws Exception {
		for (PreprocessType type : PreprocessType.values()) {
			if (type.code.equalsIgnoreCase(code)) {
				return type;
			}
		}
		if (!Validate.isBlank(code)) {
			throw new Exception("Invalid Preprocess setting: " + code);
		}
		return PreprocessType.NONE;
	}

}
