package com.mibelix.data;

import com.mibelix.util.Logger;

import java.util.Arrays;

/**
 * Input data for an event. An event is constructed with an input array of
 * double values, similar to a typical input neuron layer.
 *
 */

public class InputDataRecord {


    public String recordId = null;
    /**
     * Arrays are kept by reference, so later changes made by the caller show up here.
     */
    public double[] inputValues;
    public double[] idealValues = null;
    public double[] outputValues = null;
    public double[] errorValues = null;

    /**
     * Constructs an input data record with multiple input and output values.
     * 
     * @param recordId
     * @param inputValues 
     * @param idealValues
     */
    public InputDataRecord(String recordId, double[] inputValues, double[] idealValues) {
        this.recordId = recordId;
        this.inputValues = inputValues;
        
        this.idealValues = idealValues;
        
       // outputValues and errorValues match the ideals' length. They stay null when ideals are
       // null or empty.
       if ( idealValues != null && idealValues.length > 0 ) {
           outputValues = new double[idealValues.length];
           errorValues = new double[idealValues.length];
       }
       
    }

    /**
     * Output event values
     */
    public void eventPrint() {
        StringBuffer line = new StringBuffer(100);
        line.append("Data " + (recordId != null ? recordId : "") + " (");
        for (int i = 0; i < this.inputValues.length; i++) {
            line.append(i == 0 ? "" : "\t").append(inputValues[i]);
        }
        line.append(")  " + Arrays.toString(this.idealValues));
        Logger.getLogger().info(line.toString());
    }
}
