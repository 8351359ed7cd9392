package com.mibelix.data;

/**
 * Output results for an event. Prediction results are constructed with an
 * array of double values, similar to an output neuron layer.
 *
 */

public class OutputDataRecord {

    public String recordId;
    /**
     * Arrays are kept by reference, not copied.
     */
    public double[] outputValues;
    public double[] idealValues;

    /**
     * Constructs an output event with no ideal values.
     * 
     * @param recordId Record id
     * @param outputValues Output predictions
     */
    public OutputDataRecord(String recordId, double[] outputValues) {
        this.recordId = recordId;
        this.outputValues = outputValues;
        // With null ideals, publish writes no [IDEAL=...] tags.
        this.idealValues = null;
    }

    /**
     * Constructs an output event.
     * 
     * @param recordId
     *            Record id
     * @param outputValues
     *            Output results array
     * @param idealValues
     *            Optional ideal values
     */
    public OutputDataRecord(String recordId, double[] outputValues, double[] idealValues) {
        this.recordId = recordId;
        this.outputValues = outputValues;
        // idealValues may be null or of another length. Only indexes below outputValues.length are
        // written.
        this.idealValues = idealValues;
    }
}
