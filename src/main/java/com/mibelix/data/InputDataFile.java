package com.mibelix.data;

import com.mibelix.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Manages access to a supplied data file if it exists.
 *
 */

public class InputDataFile {

    private FileReader inputFile = null;
    private BufferedReader bufferedReader = null;

    /**
     * Constructor opens the supplied data file if it exists.
     * 
     * @param folder
     *            Path to input file
     * @param fileName
     *            File name
     */
    public InputDataFile(String folder, String fileName) {
        File dataFile = new File(folder, fileName);

        try {
            // FileReader decodes with the default charset. A missing file throws
            // FileNotFoundException, an IOException caught below.
            inputFile = new FileReader(dataFile.getPath());
            bufferedReader = new BufferedReader(inputFile);

        } catch (IOException exception) {
            Logger.getLogger().error("Unable to open file: " + fileName);

            // Both readers stay null after a failed open, and isExists reports false.
            this.inputFile = null;
            this.bufferedReader = null;
        }
    }

    /**
     * @return If true, the data file exists false, otherwise.
     */
    public boolean isExists() {
        // True means the file was opened, not merely that it exists. An existing unreadable file
        // reports false.
        if (bufferedReader != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the next line of the file.
     * @return Buffered line or null if end-of-file.
     */
    public String readLine() throws IOException {
        // Precondition: isExists() is true; otherwise bufferedReader is null and this throws.
        return bufferedReader.readLine();
    }

    /**
     * Closes the buffered reader.
     * @throws IOException 
     */
    public void close() throws IOException {
        // Closing the BufferedReader also closes the wrapped FileReader. Does nothing after a
        // failed open.
        if (bufferedReader != null) {
            bufferedReader.close();
        }
    }
}
