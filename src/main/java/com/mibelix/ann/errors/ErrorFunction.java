/*
 * Base for the error measures. A subclass folds each record's outputs into running totals in
 * accumulateError, reports the epoch figure from getEpochError, and reset clears the record count
 * and totals between epochs.
 */
package com.mibelix.ann.errors;

public abstract class ErrorFunction {
    public String code = null;

    int nRecords = 0;
    int nOutputs = 0;
    double totalSquaredError = 0.0;
    double totalRawError = 0.0;
    double totalAbsoluteError = 0.0;

    public double accumulateError(double[] actual, double[] ideal) {
        return 0;
    }

    /**
     * Returns the square root of the mean squared difference over the outputs: actual [0,0]
     * against ideal [3,4] gives sqrt(25/2) ≈ 3.54. ideal must be at least as long as actual, and
     * an empty actual yields NaN.
     */
    protected double euclideanError(double[] actual, double[] ideal) {
        double sumSquared = 0.0;
        for (int i = 0; i < actual.length; i++) {
            double rawError = ideal[i] - actual[i];
            sumSquared += rawError * rawError;
        }

        return Math.sqrt(sumSquared / actual.length);
    }

    public double getEpochError() {
        return 0;
    }

    public void reset() {
        nRecords = 0;
        totalSquaredError = 0.0;
        totalAbsoluteError = 0.0;
    }

    public String getCode() {
        return code;
    }
}
