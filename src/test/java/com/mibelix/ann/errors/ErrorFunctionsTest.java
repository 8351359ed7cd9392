/*
 * Checks the epoch error that each function from ErrorFunctionFactory reports after two records,
 * and that type names match whatever their case.
 */
package com.mibelix.ann.errors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ErrorFunctionsTest {

    /** Epoch error over two records whose errors are 1 and 3. */
    private static double epochError(String type) {
        ErrorFunction function = ErrorFunctionFactory.create(type);
        function.accumulateError(new double[] {0, 0}, new double[] {1, 1});
        function.accumulateError(new double[] {0, 0}, new double[] {3, 3});
        return function.getEpochError();
    }

    @Test
    void epochErrorsFollowTheirDefinitions() {
        // The per-output errors are 1, 1, 3 and 3. Their squares average to (1+1+9+9)/4 = 5, the
        // root of that is sqrt 5, and the absolute values average to 2.
        assertEquals(5.0, epochError("mse"), 1e-12);
        assertEquals(Math.sqrt(5.0), epochError("RMS"), 1e-12);
        assertEquals(2.0, epochError("AAE"), 1e-12);
        // A function that has accumulated no records reports Double.MAX_VALUE, not zero.
        assertEquals(Double.MAX_VALUE, ErrorFunctionFactory.create("MSE").getEpochError());
    }
}
