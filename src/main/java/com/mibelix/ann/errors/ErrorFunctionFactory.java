/*
 * Maps an error function name, compared without regard to case, to a new ErrorFunction instance;
 * "rms", for example, gives an RMSErrorFunction.
 */
package com.mibelix.ann.errors;

public class ErrorFunctionFactory {
    public static final String MSE = "MSE";
    public static final String RMS = "RMS";
    public static final String AAE = "AAE";

    public static ErrorFunction create(String errorFunctionType) {
        // Any name other than MSE, RMS or AAE falls through to AAEErrorFunction, so an
        // unrecognized name still yields a usable function.
        if (errorFunctionType.equalsIgnoreCase(MSE))
            return new MSEErrorFunction();
        else if (errorFunctionType.equalsIgnoreCase(RMS))
            return new RMSErrorFunction();
        else if (errorFunctionType.equalsIgnoreCase(AAE))
            return new AAEErrorFunction();
        else
            return new AAEErrorFunction();
    }
}
