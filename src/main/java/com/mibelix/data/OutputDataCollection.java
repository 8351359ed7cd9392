package com.mibelix.data;

import com.mibelix.util.Logger;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Write a set of prediction results from a list of output records to the output
 * file.
 */

public class OutputDataCollection {

    /**
     * Five fixed decimals and at least one integer digit: 0.5 prints as "0.50000" and 12.345678 as
     * "12.34568".
     */
    private final DecimalFormat number = new DecimalFormat("##0.00000");

    List<OutputDataRecord> recordList = null; // List of currently published
                                                // records
    private OutputDataFile outFile = null;

    /**
     * Constructor
     * 
     * @param recordList
     *            List of output records
     */
    public OutputDataCollection(List<OutputDataRecord> recordList) {
        this.recordList = recordList;
    }

    /**
     * Create the output data file if not already open.
     * 
     * @param directory
     *            Path to output file
     * @param fileName
     *            File name
     */
    private void createFile(String directory, String fileName) {
        // A publish that completed closed its file and cleared outFile, so the next one opens the
        // file it names.
        if (outFile != null) {
            return;
        }

        outFile = new OutputDataFile(directory, fileName);
    }

    /**
     * Writes prediction results that consist of the record id, the output
     * predictions and any ideal values to the output file.
     * 
     * @param directory
     *            Directory to save output file
     * @param fileName
     *            Output file name
     */
    public void publish(String directory, String fileName) {

        try {

            if (recordList == null) {
                Logger.getLogger().error("No output predictions to publish.");
                return;
            }

            createFile(directory, fileName);

            for (OutputDataRecord output : recordList) {

                // Records without outputs are logged and left out of the file.
                if (output.outputValues == null) {
                    Logger.getLogger().error("Output results vector is empty.");
                    continue;
                }

                // Line format, for example: "RECORDID=R1: 0.90000 [IDEAL=1.00000], 0.10000
                // [IDEAL=0.00000]".
                StringBuffer line = new StringBuffer(100);

                // Record id
                line.append("RECORDID=" + output.recordId + ": ");

                // Output predictions
                for (int i = 0; i < output.outputValues.length; i++) {
                    if (i > 0)
                        line.append(", ");
                    line.append(number.format(output.outputValues[i]));

                    // Include the ideal value if supplied
                    if (output.idealValues != null
                            && (i < output.idealValues.length)) {
                        // Pairs values by index. Ideals beyond the output count are not written,
                        // and outputs past a shorter ideals array get no tag.
                        line.append(" [IDEAL=")
                                .append(number.format(output.idealValues[i]))
                                .append("]");
                    }
                }
                outFile.write(line.toString());

            }

            // Reached only when no exception occurs. The file is closed at the end of each
            // publish.
            outFile.close();
            outFile = null;

        } catch (Exception e) {
            // Failures are logged and swallowed; the caller gets no signal.
            Logger.getLogger().error(
                    "Unable to publish " + fileName + ": " + e.toString());
        }
    }
}
