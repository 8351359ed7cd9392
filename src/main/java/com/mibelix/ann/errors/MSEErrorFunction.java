/*
 * Scores an epoch as the mean of the squared per-record errors.
 */
package com.mibelix.ann.errors;

/**
 * Mean squared error
 */
public class MSEErrorFunction extends ErrorFunction {

	public MSEErrorFunction() {
		code = ErrorFunctionFactory.MSE;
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
		// Record errors 1 and 3 give (1+9)/2 = 5; with no records the result is Double.MAX_VALUE.
		if (nRecords == 0)
			return Double.MAX_VALUE;

		return totalSquaredError / nRecords;
	}

}
