/*
 * Scores an epoch as the square root of the mean of the squared per-record errors; records are
 * accumulated exactly as MSEErrorFunction accumulates them.
 */
package com.mibelix.ann.errors;

/**
 * Root mean square error
 */
public class RMSErrorFunction extends ErrorFunction {
	
	public RMSErrorFunction() {
		code = ErrorFunctionFactory.RMS;
	}
	
	@Override
	public double accumulateError(double[] actual, double[] ideal) {
		double outputError = euclideanError(actual, ideal);
		totalSquaredError += (outputError * outputError);
		nRecords++;
		return outputError;
	}
	
	@Override
	public double getEpochError() {
		// Record errors 1 and 3 give sqrt((1+9)/2) = sqrt(5) ≈ 2.24; with no records the result is
		// Double.MAX_VALUE.
		if (nRecords == 0) return Double.MAX_VALUE;
		
		return Math.sqrt(totalSquaredError / nRecords);
	}
	
	public double getEpochError(int size) {
		if (nRecords == 0) return Double.MAX_VALUE;
		
		return Math.sqrt(totalSquaredError / nRecords);
	}

}
