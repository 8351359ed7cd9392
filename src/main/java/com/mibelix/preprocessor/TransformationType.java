/*
 * Lists the transforms that NormalizedField.normalize selects for each column value.
 */
package com.mibelix.preprocessor;

public enum TransformationType {
	NORMALIZE, CLASSIFY, Z_SCORE, PERCENTILE, BINARY
}
