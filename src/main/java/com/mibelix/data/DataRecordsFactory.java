package com.mibelix.data;

import com.mibelix.ann.config.NetworkMode;
import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for building InputDataCollection objects from files or arrays.
 */

public class DataRecordsFactory {

    /** Constructor */
    public DataRecordsFactory() {

    }

    /**
     * Load input data using configuration properties
     * 
     * @param directory
     *            Path to input file
     * @param networkConfig
     *            Network configuration
     * @return InputDataCollection
     */
    public InputDataCollection loadUsingConfig(String directory,
            NetworkProperties networkConfig) {
        
        // Stays 0 outside TRAIN mode, so the file is read as inputs only and every record gets
        // null ideal values.
        int nOutputs = 0;
        
        if (networkConfig.getMode() == NetworkMode.TRAIN) {
            nOutputs = networkConfig.getnOutputs();
        }
        
        // Returns null if reading fails with an exception. A missing file gives an empty
        // collection, not null.
        return DataRecordsFactory.loadFromFile(directory,
                networkConfig.getInputDataFileName(), networkConfig.getnInputs(),
                nOutputs, networkConfig.hasDataFileHeaders(), networkConfig.hasDataFileRecordId());
    }

    ///// Static factory methods to return DataCollection object

    /**
     * Static factory method: read from input records object
     * 
     * @param inputs
     *            Array of input values [nRecords][nInputs]
     * @param ideals
     *            Array of ideal values [nRecords][nOutputs], or null
     * @return InputDataCollection
     */
    public static InputDataCollection load(double[][] inputs,
            double[][] ideals) {
        // Precondition: inputs has at least one row, since column names come from record 0. When
        // ideals is not null it needs at least inputs.length rows.
        List<InputDataRecord> recordList = new ArrayList<InputDataRecord>(
                inputs.length);

        List<String> inputColumnNames = new ArrayList<String>();
        List<String> outputColumnNames = new ArrayList<String>();

        for (int i = 0; i < inputs.length; i++) {
            double[] inputValues = inputs[i];
            double[] idealValues = null;
            if (ideals != null) {
                idealValues = ideals[i];
            }
            // Ids here start at "R0", while generated ids from a file start at "R1".
            String recordId = "R" + i;

            InputDataRecord x = new InputDataRecord(recordId, inputValues,
                    idealValues);
            recordList.add(x);
        }

        // Only record 0 sets the column counts; other rows are not checked. For example, inputs of
        // size [3][2] give names "Input:0" and "Input:1".
        for (int i = 0; i < recordList.get(0).inputValues.length; i++) {
            inputColumnNames.add("Input:" + i);
        }
        // When ideals is null there are no output names, so the collection reports zero outputs.
        if (recordList.get(0).idealValues != null) {
            for (int i = 0; i < recordList.get(0).idealValues.length; i++) {
                outputColumnNames.add("Output:" + i);
            }
        }

        InputDataCollection dataRecords = new InputDataCollection(recordList,
                inputColumnNames, outputColumnNames);
        return dataRecords;
    }

    /**
     * Static factory method: read from CSV file
     * 
     * @param directory
     *            File directory location
     * @param fileName
     *            File name
     * @param nInputs
     *            Number of input columns
     * @param nOutputs
     *            Number of output columns
     * @return InputDataCollection
     */
    public static InputDataCollection loadFromFile(String directory,
            String fileName, int nInputs, int nOutputs, boolean hasHeaders, boolean hasRecordId) {

        try {

            FileProcessor fileProcessor = new FileProcessor();
            fileProcessor.loadFromFile(directory, fileName,
                    nInputs, nOutputs, hasHeaders, hasRecordId);

            List<InputDataRecord> recordList = fileProcessor.getInputData();
            List<String> inputColumnNames = fileProcessor.getInputHeaders();
            List<String> outputColumnNames = fileProcessor.getOutputHeaders();

            InputDataCollection dataRecords = new InputDataCollection(recordList,
                    inputColumnNames, outputColumnNames);

            // Nothing is logged for an empty result.
            if (recordList.size() > 0) {
                Logger.getLogger().info(
                        "Retrieved " + recordList.size()
                                + " input data records from " + fileName);
            }

            return dataRecords;
        } catch (Exception e) {
            Logger.getLogger().error(
                    "Unable to process data file: " + fileName, e);
            return null;
        }
    }

}
