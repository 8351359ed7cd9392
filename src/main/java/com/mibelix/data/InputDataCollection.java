package com.mibelix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of input data records consists of:
 * <ul>
 * <li>Data records which are a list of InputDataRecord objects
 * <li>Input column names - if supplied as headers in CSV file
 * <li>Output column names - if supplied as headers in CSV file
 * </ul>
 */

public class InputDataCollection {

    /**
     * Column counts are fixed at construction. Replacing the record list later does not update
     * them or the names.
     */
    private List<InputDataRecord> recordList;
    private List<String> inputColumnNames;
    private List<String> outputColumnNames;

    final int nInputColumns;
    final int nOutputColumns;

    /**
     * Constructor
     * 
     * @param recordList
     *            List of records
     * @param inputColumnNames
     *            List of input column names
     * @param outputColumnNames
     *            List of output column names
     */
    public InputDataCollection(List<InputDataRecord> recordList,
            List<String> inputColumnNames, List<String> outputColumnNames) {
        this.recordList = recordList;
        this.inputColumnNames = inputColumnNames;
        this.outputColumnNames = outputColumnNames;

        // Counts come from the name lists, not from the record arrays. A header with more labels
        // than values raises them.
        this.nInputColumns = inputColumnNames.size();
        this.nOutputColumns = outputColumnNames.size();
    }

    /**
     * Constructor
     * 
     * @param recordList
     * @param nInputs
     * @param nOutputs
     */
    public InputDataCollection(List<InputDataRecord> recordList, int nInputs,
            int nOutputs) {
        this.recordList = recordList;
        this.inputColumnNames = new ArrayList<String>(nInputs);
        for (int i = 0; i < nInputs; i++) {
            inputColumnNames.add("COL:" + i);
        }

        this.outputColumnNames = new ArrayList<String>(nInputs);
        for (int i = 0; i < nOutputs; i++) {
            outputColumnNames.add("OUT:" + i);
        }

        // Needs a non-empty list. Record 0 has outputValues only when it was built with non-empty
        // ideals; without them there are no output columns.
        nInputColumns = recordList.get(0).inputValues.length;
        // The counts here follow record 0's arrays and can differ from the number of "COL:" and
        // "OUT:" names.
        nOutputColumns = recordList.get(0).outputValues == null ? 0 : recordList.get(0).outputValues.length;
    }

    /**
     * Replace the record list.
     * 
     * @param recordList 
     */
    public void replaceRecordList(List<InputDataRecord> recordList){
        // The new list should keep the same column shape, because the counts and names are left
        // unchanged.
        this.recordList = recordList;
    }
    
    public int getnInputs() {
        return nInputColumns;
    }

    public int getnOutputs() {
        return nOutputColumns;
    }

    public List<InputDataRecord> getInputData() {
        return this.recordList;
    }

    public int getNofRecords() {
        return this.recordList.size();
    }

    public List<String> getInputHeaders() {
        return this.inputColumnNames;
    }

    public List<String> getOutputHeaders() {
        return this.outputColumnNames;
    }

}
