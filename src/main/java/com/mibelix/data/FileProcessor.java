package com.mibelix.data;

import com.mibelix.util.Logger;
import com.mibelix.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Process data file and store results in memory. Retrieves comma-delimited
 * record values from file and returns a list of InputDataRecord objects. 
 */

public class FileProcessor {

    /**
     * Null until loadFromFile runs, so getInputData called before that returns null.
     */
    List<InputDataRecord> dataList;
    /**
     * The name lists are never cleared. Loading again with the same instance appends a second set
     * of names.
     */
    private List<String> inputColumnNames = new ArrayList<String>();
    private List<String> outputColumnNames = new ArrayList<String>();

    /**
     * Read data from comma-delimited file and return the number of records read.
     * 
     * @param fileDir
     *            Path to input file
     * @param fileName
     *            Input file name input file
     * @param nInputs
     *            Number of inputs per record
     * @param nOutputs
     *            Number of outputs per record
     * @return Number of records read
     */
    public int loadFromFile(String fileDir, String fileName,
            int nInputs, int nOutputs) {
        return loadFromFile(fileDir, fileName, nInputs, nOutputs, false, false);
    }

    /**
     * Read data from comma-delimited file and return the number of records read.
     * 
     * @param fileDir
     *            Path to input file
     * @param fileName
     *            Input file name input file
     * @param nInputs
     *            Number of inputs per record
     * @param nOutputs
     *            Number of outputs per record
     * @return Number of records read
     */
    public int loadFromFile(String fileDir, String fileName,
            int nInputs, int nOutputs, boolean hasHeaders, boolean hasRecordId) {

        // Only an initial capacity; the list grows past 5000 as needed.
        dataList = new ArrayList<InputDataRecord>(5000); // arbitrary sized
                                                        // initially

        try {

            InputDataFile inFile = new InputDataFile(fileDir, fileName);

            // A file that could not be opened returns 0 with an empty list and no column names at
            // all.
            if (!inFile.isExists()) {
                return 0;
            }

            boolean done = false;
            // True until the first non-blank line. Blank lines before the header are skipped
            // without consuming it.
            boolean isHeaderLine = true;
            int nRecords = 0;

            while (!done) {
                String line = inFile.readLine();

                // end of records
                if (line == null) {
                    done = true;
                    continue;
                }

                // skip blank lines
                if (Validate.isBlank(line)) {
                    continue;
                }

                // The comment check comes later, so with hasHeaders the first non-blank line is
                // taken as the header even if it starts with // or #.
                if (isHeaderLine && hasHeaders) {
                    // Read the header line
                    parseHeaders(line, nInputs, nOutputs);
                    isHeaderLine = false;
                    continue;

                } else {
                    // Create placeholder input/output headers once
                    if (isHeaderLine) {
                        for (int i = 0; i < nInputs; i++) {
                            inputColumnNames.add("Input:" + i);
                        }
                        for (int i = 0; i < nOutputs; i++) {
                            outputColumnNames.add("Output:" + i);
                        }
                    }
                    isHeaderLine = false;
                }

                // Skip commented lines
                if (line.startsWith("//", 0) || line.startsWith("#", 0)) {
                    continue;
                }

                // Parse data values
                StringTokenizer tokenizer = new StringTokenizer(line, ",");
                // StringTokenizer drops empty fields: "a,,1" yields two tokens, shifting later
                // values left one column.
                String recordId = null;
                
                // Generated ids count data lines only, starting at "R1". Blank and comment lines
                // do not advance the count.
                if (hasRecordId) {
                    // First token holds the record id
                    if (tokenizer.hasMoreElements()) {
                        recordId = tokenizer.nextToken();
                    }
                    
                } else {
                    // Create a pseudo record id
                    
                    recordId = "R" + ++nRecords;
                }
                


                // Store comma-delimited numeric values into array
                int inputIndex = 0;
                double[] inputValues = new double[nInputs];
                
                for (int i = 0; i < nInputs; i++) {
                    // Too few tokens throws NoSuchElementException, and a non-numeric token throws
                    // NumberFormatException. Either one discards the whole file below. Extra
                    // trailing tokens are ignored.
                    double value = Double.parseDouble(tokenizer.nextToken());
                    inputValues[inputIndex++] = value;
                }

                /* Store comma-delimited ideal values into array IF outputs are
                 * expected.
                 */
                double[] idealValues = null;
                if (nOutputs > 0) {
                    int idealIndex = 0;
                    idealValues = new double[nOutputs];
                    
                    for (int i = 0; i < nOutputs; i++) {
                        double value = Double.parseDouble(tokenizer.nextToken());
                        idealValues[idealIndex++] = value;
                    }
                }

                // Store record into list
                InputDataRecord record = new InputDataRecord(recordId,
                        inputValues, idealValues);
                dataList.add(record);
            }

            // Close the data file
            inFile.close();

        } catch (Exception e) {
            // A single bad line empties the list, so the load returns 0 rather than a partial
            // result.
            Logger.getLogger().error("Unable to process " + fileName, e);

            // Clear any existing records because of bad data
            dataList.clear();
        }

        return dataList.size();
    }

    /**
     * Parse the header line and extract the header labels into a List.
     * The first label is skipped.
     * 
     * @param line
     *            Header line string
     * @param nInputs
     *            Number of input columns
     * @param nOutputs
     *            Number of output columns
     */
    private void parseHeaders(String line, int nInputs, int nOutputs) {
        try {
            if (Validate.isBlank(line)) {
                return;
            }

            StringTokenizer tokenizer = new StringTokenizer(line, ",");

            // The first label is always dropped as the record-id column, whether or not
            // hasRecordId is set.
            String label = tokenizer.nextToken();
            int index = 0;

            while (tokenizer.hasMoreElements()) {
                label = tokenizer.nextToken();

                // Every label past nInputs goes to the outputs, even beyond nOutputs. For example,
                // "id,a,b,c" with nInputs 2 gives inputs [a, b] and outputs [c].
                if (index < nInputs) {
                    inputColumnNames.add(label);
                } else {
                    outputColumnNames.add(label);
                }

                index++;
            }

        } catch (Exception e) {
            // Names added before the failure are kept.
            Logger.getLogger().error("Unable to parse headers: ", e);

            // Clear any existing records because of bad data
            dataList.clear();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<InputDataRecord> getInputData() {
        return dataList;
    }

    public List<String> getInputHeaders() {
        return inputColumnNames;
    }

    public List<String> getOutputHeaders() {
        return outputColumnNames;
    }
}
