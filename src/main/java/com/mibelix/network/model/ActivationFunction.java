/*
 * Maps each activation choice to its output formula, its derivative, and a centre and bounds that
 * callers read through getters, while lookup turns a stored code back into a constant. Each
 * constant supplies its own calculate and derivative bodies, so a new function needs a constant
 * with both bodies and its own code string.
 */
package com.mibelix.network.model;

/**
 * The activation function to use for calculating neuron output
 */
public enum ActivationFunction {

    /** No activation function (just use the summation) */
    NONE("NONE", 0.0, 0.1, 1.0) {

        @Override
        public double calculate(final double inputValue) {
            return inputValue;
        }

        @Override
        public double derivative(final double x) {
            return 1.0;
        }
    },

    /** Sigmoid (0 to 1) */
    SIGMOID("SIGMOID", 0.5, 0, 1) {

        @Override
        public double calculate(final double inputValue) {
            // A NaN input gives a NaN result, which is returned as 0. A very negative input makes
            // exp overflow to infinity, so the result is 0 without reaching the NaN branch.
            final double result = 1f / (1f + Math.exp(-inputValue));
            if (Double.isNaN(result)) {
                return 0f;
            }
            return result;
        }

        @Override
        public double derivative(final double x) {
            // Expects x to be the sigmoid output, not the sum: an output of 0.8 gives a slope of
            // 0.8 × 0.2 = 0.16.
            return x * (1 - x);
        }
    },

    /** tanh: -1 to 1 */
    TANH("TANH", 0.0, -1.0, 1.0) {

        @Override
        public double calculate(final double inputValue) {
            final double a = Math.exp(inputValue);
            final double b = Math.exp(-inputValue);
            if ((a + b) == 0.0) {
                return 0f;
            }
            final double result = (a - b) / (a + b);
            if (Double.isNaN(result)) {
                // Past a sum of about 709 both exponentials overflow; tanh is then 1 or -1.
                return Double.isNaN(inputValue) ? 0f : Math.signum(inputValue);
            }

            // Results are kept within the range -1 to 1.
            if (result < -1) {
                return -1f;
            }

            if (result > 1) {
                return 1f;
            }

            return result;
        }

        @Override
        public double derivative(final double x) {
            // Like the sigmoid derivative, this takes the tanh output: an output of 0.5 gives 1 -
            // 0.25 = 0.75.
            return 1 - (x * x);
        }
    };

    public final String code;
    private double centerPoint;
    private double lowerBound;
    private double upperBound;

    private ActivationFunction(final String code, final double centerPoint, final double lowerBound,
            final double upperBound) {
        this.code = code;
        this.centerPoint = centerPoint;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public abstract double calculate(final double inputValue);

    public abstract double derivative(double x);

    public double getCenter() {
        return centerPoint;
    }

    public double lowerBound() {
        return lowerBound;
    }

    public double upperBound() {
        return upperBound;
    }

    /**
     * Matching ignores case. A name that matches no code, null included, falls back to TANH
     * instead of failing.
     */
    public static ActivationFunction lookup(final String name) {
        for (final ActivationFunction function : ActivationFunction.values()) {
            if (function.code.equalsIgnoreCase(name)) {
                return function;
            }
        }
        return TANH;
    }
}
