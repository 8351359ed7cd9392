/*
 * Checks that NormalizedField maps values linearly onto -1 to 1, and that NormalDistribution.spdf
 * gives 0.5 at the mean of a constant column.
 */
package com.mibelix.preprocessor;

import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class NormalizedFieldTest {

    @Test
    void mapsTheDataRangeOntoTheOutputRange() {
        double[] result = new NormalizedField("x").normalize(new double[] {0, 2.5, 5, 7.5, 10});
        // Minimum 0 maps to -1 and maximum 10 to 1, so 2.5, a quarter along, gives -0.5.
        assertArrayEquals(new double[] {-1, -0.5, 0, 0.5, 1}, result, 1e-12);
    }

    @Test
    void aValueAtTheMeanOfAConstantColumnIsTheMiddlePercentile() {
        // The preemptive timeout turns a hang on the zero-spread case into a failure.
        assertEquals(0.5, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NormalDistribution.spdf(5, 5, 0)));
    }
}
