package com.mibelix.data;

import com.mibelix.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Manages access to an output data file. This is a basic utility class used to
 * manipulate file IO.
 * 
 */

public class OutputDataFile {

    private Writer writer;
    private final String fileName;

    /**
     * Opens the output file, overwriting any existing content.
     * 
     * @param folder
     *            Path to output file
     * @param fileName
     *            Output file name
     */
    public OutputDataFile(String folder, String fileName) {
        this.fileName = fileName;
        File dataFile = new File(folder, fileName);

        try {
            // false truncates any existing file instead of appending.
            writer = new FileWriter(dataFile.getPath(), false);
            
        } catch (IOException e) {
            // writer stays null after this failure. close is then a no-op, while write throws a
            // NullPointerException that its IOException handler does not catch.
            Logger.getLogger().error("Unable to open file: " + fileName);
        }
    }

    /**
     * Writes a message to the output file.
     * 
     * @param msg
     *            Message to write to a file.
     */
    public final synchronized void write(String msg) {

        try {
            // Always CRLF, whatever the platform. Each line is flushed at once, so written lines
            // reach the file even if close is never called.
            writer.write(msg + "\r\n");
            writer.flush();

        } catch (IOException exception) {
            Logger.getLogger().error("Couldn't write to: " + fileName);
        }
    }

    /**
     * Closes the file writer.
     */
    public final void close() {

        try {
            if (writer != null) {
                writer.close();
            }

        } catch (IOException exception) {
            Logger.getLogger().error("Couldn't close file: " + fileName);
        }
    }

}
