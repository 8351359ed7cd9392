/*
 * Reads, writes and fills the flat weight array of a network. Files are comma-separated text named
 * after the network plus a .weights.csv suffix, stored under the data path from the network
 * context. Saving writes the array in lines of up to 1000 values, and restoring reads every value
 * back in order into a new array. randomize and clear size their arrays from the network's weight
 * count, so they need the layout that adding the output layer computes.
 */
package com.mibelix.network.model;

import com.mibelix.core.NetworkContext;
import com.mibelix.data.InputDataFile;
import com.mibelix.data.OutputDataFile;
import com.mibelix.util.Logger;
import com.mibelix.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A container for static methods to read and write
 * weight files.
 */
public class Weights {

    /**
     * Also sets the initial capacity of the list used when restoring.
     */
    private static final int N_WEIGHTS_PER_LINE = 1000;

    public static String directory = "testcases";

    private Weights() {
    }

    /**
     * Save the weights to disk
     */
    public static void save(final NeuralNetwork ann) throws Exception {

        // build the filename
        final String fileName = ann.getName() + ".weights" + ".csv";
        saveToFile(fileName, ann.getWeights());
    }

    public static void save(final String name, final double[] weights) throws Exception {

        // build the filename
        final String fileName = name + ".weights" + ".csv";
        saveToFile(fileName, weights);
    }

    /**
     * Restore the weights from disk
     */
    public static void restore(final NeuralNetwork ann) throws Exception {

        // build the filename
        final String fileName = ann.getName() + ".weights" + ".csv";
        restoreFromFile(ann, fileName);
    }

    /**
     * Randomize all the weights in the network.
     */
    public static void randomize(final NeuralNetwork ann) {
        final double[] weights = new double[ann.getnWeights()];
        for (int i = 0; i < ann.getnWeights(); i++) {
            weights[i] = Weights.randomWeight();
        }
        ann.setWeights(weights);
    }

    /**
     * Clear the weights (= set to zero)
     * @param ann
     */
    public static void clear(final NeuralNetwork ann) {
        // Replaces the array instead of zeroing it in place, so arrays obtained earlier from
        // getWeights keep their old values.
        final double[] weights = new double[ann.getnWeights()];
        for (int i = 0; i < ann.getnWeights(); i++) {
            weights[i] = 0d;
        }
        ann.setWeights(weights);
    }

    public static void saveToFile(final String fileName, final double[] weights) throws Exception {

        try {
            final OutputDataFile file = new OutputDataFile(NetworkContext.getInstance().systemProperties().getDataPath(), fileName);
            final StringBuffer line = new StringBuffer(5000);

            int weightIndex = 0;
            boolean done = false;
            while (!done) {
                // Every value is followed by a comma, the last one included, so 2500 weights give
                // lines of 1000, 1000 and 500 values. The element is read before the length check,
                // so an empty array raises an index exception, which the catch below reports.
                for (int i = 0; i < N_WEIGHTS_PER_LINE; i++) {
                    line.append(weights[weightIndex++] + ",");
                    if (weightIndex >= weights.length) {
                        done = true;
                        break;
                    }
                }
                file.write(line.toString());
                line.setLength(0);
            }

            if (line.length() > 0) {
                file.write(line.toString());
            }

            file.close();
            Logger.getLogger().info("Saved weights to " + fileName);
        }
        catch (final Exception e) {
            final String msg = "Unable to save weights to " + fileName + ": " + e.toString();
            Logger.getLogger().error(msg, e);
            // Failures are logged and rethrown wrapped, with the file name in the message.
            throw new Exception(msg, e);
        }
    }

    public static void restoreFromFile(final NeuralNetwork ann, final String fileName) throws Exception {

        try {
            final List<String> temp = new ArrayList<String>(N_WEIGHTS_PER_LINE);

            final InputDataFile inFile = new InputDataFile(NetworkContext.getInstance().systemProperties().getDataPath(), fileName);

            // A missing file is logged and the method returns without throwing, which leaves the
            // network's weights as they were.
            if (!inFile.isExists()) {
                Logger.getLogger().error("No weights file for " + fileName);
                return;
            }

            boolean done = false;
            while (!done) {
                final String line = inFile.readLine();
                if (line == null) {
                    done = true;
                }
                else {
                    final StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    while (tokenizer.hasMoreElements()) {
                        final String token = tokenizer.nextToken();
                        // StringTokenizer already drops empty fields between commas, so the
                        // trailing comma written by save adds no token.
                        if (!Validate.isBlank(token)) {
                            temp.add(token); // sequentially a list of weights
                        }
                    }
                }
            }
            inFile.close();

            // copy the weights to the weight array
            final double[] weights = new double[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                weights[i] = Double.parseDouble(temp.get(i));
            }

            ann.setWeights(weights);
            Logger.getLogger().info("Restored weights from " + fileName);
        }
        catch (final Exception e) {
            final String msg = "Unable to read weights in " + fileName + ": " + e.toString();
            Logger.getLogger().error(msg, e);
            throw new Exception(msg, e);
        }
    }

    public static double randomWeight(final double center, final double factor) {
        // Math.random() lies in [0, 1), so x lies in [center - factor/2, center + factor/2), which
        // is -2.5 to just under 2.5 with the defaults. Values strictly between -0.1 and 0.1 are
        // moved up by 0.4: a draw of 0.51 gives 0.05, which returns as 0.45.
        final double x = center - ((0.5 - Math.random()) * factor);
        if (-0.1 < x && x < 0.1) {
            return x + 0.4;
        }

        return x;
    }

    public static double randomWeight() {
        return randomWeight(0.0d, 5.0d);
    }

    /**
     * Print weights (for debug)
     */
    public static void print(final NeuralNetwork ann) {

        final StringBuffer line = new StringBuffer(200);
        Logger.getLogger().info("--------- Weights ---------");
        final double[] weights = ann.getWeights();
        if (weights == null) {
            return;
        }

        for (int i = 0; i < weights.length; i++) {
            line.append("," + weights[i]);
        }
        Logger.getLogger().info(line.toString());
    }

    /**
     * Overwrite the network weights with the provided weights.
     * @param ann
     * @param newWeights
     */
    public static void replace(final NeuralNetwork ann, final double[] newWeights) {
        final double[] weights = ann.getWeights();
        // Copies into the existing array, so anyone holding the array from getWeights sees the
        // change. newWeights must be at least as long as the current array.
        System.arraycopy(newWeights, 0, weights, 0, weights.length);
    }

    /**
     * Returns an independent copy, so later changes to the network's weights do not show in it.
     */
    public static double[] copy(final NeuralNetwork ann) {
        final double[] weights = ann.getWeights();
        final double[] copy = new double[weights.length];
        System.arraycopy(weights, 0, copy, 0, weights.length);
        return copy;
    }
}
