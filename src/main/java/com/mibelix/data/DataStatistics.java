/*
 * Computes per-column min, max, mean and population standard deviation over the inputs and ideal
 * values of an InputDataCollection. The constructor sizes one array per side from the collection's
 * column counts, leaving it null when a count is zero. calculate() then fills each slot by pulling
 * out a column with dataArray and running the helpers on it, so slots stay null until calculate
 * runs. The median and total fields are not set by calculate.
 */
package com.mibelix.data;

import java.util.List;

/**
 * Calculate basic descriptive statistics on a data collection.
 *
 */

public class DataStatistics {

    // Statistics for a single column
    public static final class StatisticsRecord {
        public double min;
        public double max;
        public double median;
        public double mean;
        public double total;
        public double standardDeviation;
    }
    public StatisticsRecord[] inputStatistics = null;
    public StatisticsRecord[] outputStatistics = null;
    
    final InputDataCollection dataCollection;
    final int nInputs;
    final int nOutputs;

    public DataStatistics(InputDataCollection dataCollection) {
        this.dataCollection = dataCollection;
        nInputs = dataCollection.getnInputs();
        nOutputs = dataCollection.getnOutputs();
        if (nInputs > 0) {
            inputStatistics = new StatisticsRecord[nInputs];
        }
        if (nOutputs > 0) {
            outputStatistics = new StatisticsRecord[nOutputs];
        }
    }

    public void calculate() {

        /// Input statistics
        for (int column = 0; column < nInputs; column++) {
            StatisticsRecord stats = new StatisticsRecord();
            double[] dataPoints = dataArray(column, true);
            stats.min = min(dataPoints);
            stats.max = max(dataPoints);
            stats.mean = mean(dataPoints);
            stats.standardDeviation = stdDeviation(dataPoints,
                    stats.mean);
            this.inputStatistics[column] = stats;
        }
        
        /// Output statistics
        for (int column = 0; column < nOutputs; column++) {
            StatisticsRecord stats = new StatisticsRecord();
            // Needs every record to carry idealValues at least nOutputs long, since dataArray
            // reads them directly.
            double[] dataPoints = dataArray(column, false);
            stats.min = min(dataPoints);
            stats.max = max(dataPoints);
            stats.mean = mean(dataPoints);
            stats.standardDeviation = stdDeviation(dataPoints,
                    stats.mean);
            this.outputStatistics[column] = stats;
        }
    }

    //// HELPER METHODS ////

    public double stdDeviation(double[] dataPoints, double mean) {
        double sum = 0;
        for (int i = 0; i < dataPoints.length; i++) {
            sum += (dataPoints[i] - mean) * (dataPoints[i] - mean);
        }
        // Divides by n, not n-1, so this is the population deviation: for points 1 and 3 with mean
        // 2, the sum is 2, 2/2 = 1 and the result is 1. An empty array gives 0/0, which is NaN.
        return Math.sqrt(sum / dataPoints.length);
    }

    public double min(double[] dataPoints) {
        // Starting at MAX_VALUE lets any real value replace it; an empty array returns
        // Double.MAX_VALUE.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < dataPoints.length; i++) {
            if (dataPoints[i] < min) {
                min = dataPoints[i];
            }
        }
        return min;
    }

    public double max(double[] dataPoints) {
        // -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE would be the
        // smallest positive value and would never be replaced by negative data.
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < dataPoints.length; i++) {
            if (dataPoints[i] > max) {
                max = dataPoints[i];
            }
        }
        return max;
    }

    public double mean(double[] dataPoints) {
        double total = 0;
        for (int i = 0; i < dataPoints.length; i++) {
            total += dataPoints[i];
        }
        // An empty array gives 0/0, so the mean is NaN.
        return total / dataPoints.length;
    }


    /**
     * Helper method to return a data column as an array.
     * @param column
     *            Column index
     * @param isInput
     *            If true, use input values, otherwise ideal values
     * @return Data array
     */
    private double[] dataArray(int column, boolean isInput) {
        List<InputDataRecord> dataList = dataCollection.getInputData();

        // Create display data array.
        double[] dataPoints = new double[dataList.size()];

        // Go through the list and put the values into the display array.
        int i = 0;
        for (InputDataRecord x : dataList) {
            
            // Records are read in list order, so index i lines up with the record's position in
            // the collection.
            dataPoints[i] = isInput ? x.inputValues[column] : x.idealValues[column];
            
            i++;
        }
        return dataPoints;
    }
}
