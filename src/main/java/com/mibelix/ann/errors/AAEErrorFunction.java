/*
 * Scores an epoch as the plain average of each record's euclideanError value, without squaring.
 */
package com.mibelix.ann.errors;

/**
 * Absolute average error (Euclidean distance)
 */
public class AAEErrorFunction extends ErrorFunction {

    public AAEErrorFunction() {
        code = ErrorFunctionFactory.AAE;
    }

    @Override
    public double accumulateError(double[] actual, double[] ideal) {
        double outputError = euclideanError(actual, ideal);
        totalAbsoluteError += outputError;
        nRecords++;
        return outputError;
    }

    @Override
    public double getEpochError() {
        // With no records the result is the largest double, worse than any real error; record
        // errors 1 and 3 give (1+3)/2 = 2.
        if (nRecords == 0) return Double.MAX_VALUE;
        return totalAbsoluteError / nRecords;
    }

}
