/*
 * Prepares an input data collection for a network by working on its records in place. The
 * constructor calculates the statistics once. execute may replace the records with batch averages,
 * rangeCheck clamps or rejects out-of-bound values, and preprocess rescales every column into the
 * activation function's bounds using the per-column min and max from those statistics.
 */
package com.mibelix.preprocessor;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.data.DataStatistics;
import com.mibelix.data.InputDataCollection;
import com.mibelix.data.InputDataRecord;
import com.mibelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Pre-processor used to normalize input and ideal data.
 */
public class Preprocessor {
	/**
	 * The records that execute, rangeCheck and normalize overwrite in place or replace.
	 */
	final InputDataCollection dataCollection;
	final DataStatistics dataStatistics;
	
	/**
	 * Construct a pre-processor for the given data and calculate its statistics.
	 */
	public Preprocessor(InputDataCollection dataCollection) {
		this.dataCollection = dataCollection;
		this.dataStatistics = new DataStatistics(dataCollection);
		// Calculated only here; later smoothing or rescaling of the records does not recalculate
		// these statistics.
		this.dataStatistics.calculate();
	}


	public void execute(NetworkProperties networkConfig) {
		// A batch size of zero or less leaves the records unchanged.
		if(networkConfig.getBatchSmoothing()>0){
			List<InputDataRecord> d = smoothData(networkConfig.getBatchSmoothing(), this.dataCollection.getInputData());
			dataCollection.replaceRecordList(d);
			Logger.getLogger().info("Smoothed data to "+d.size()+" records");
		}
	}
	
	public void preprocess(NetworkProperties networkConfig) throws Exception {
		// The activation function's bounds become the target range, so normalized values fall
		// inside it.
		double lower = networkConfig.getActivationFunction().lowerBound();
		double upper = networkConfig.getActivationFunction().upperBound();
		
		// Only NORMALIZE changes the data; every other type returns without touching the records.
		if(networkConfig.getPreprocessType()==PreprocessType.NORMALIZE) {
			this.normalize(lower, upper);
		}
	}

	/**
	 * Perform range checking for all values of input.
	 * 
	 * @param lower
	 *            Min allowed value.
	 * @param upper
	 *            Max allowed value.
	 * @param fix
	 *            Should the value be fixed? If not, a violation throws.
	 */
	public void rangeCheck(double lower, double upper, boolean fix)
			throws Exception {
		// Every value of a record is compared using its original value; with fix, each value is
		// clamped to the bound it crossed, otherwise the first bad record throws.
		for (InputDataRecord record : this.dataCollection.getInputData()) {
			boolean bad = false;

			for (int i = 0; i < record.idealValues.length; i++) {
				double d = record.idealValues[i];

				if (d < lower) {
					bad = true;
					if (fix) {
						record.idealValues[i] = lower;
					}
				}

				if (d > upper) {
					bad = true;
					if (fix) {
						record.idealValues[i] = upper;
					}
				}
			}

			for (int i = 0; i < record.inputValues.length; i++) {
				double d = record.inputValues[i];

				if (d < lower) {
					bad = true;
					if (fix) {
						record.inputValues[i] = lower;
					}
				}

				if (d > upper) {
					bad = true;
					if (fix) {
						record.inputValues[i] = upper;
					}
				}
			}

			if (bad && !fix) {
				Logger.getLogger().error("Data record " + record.recordId+" has a range violation");
				throw new Exception("Data record " + record.recordId+" has a range violation");
			}
		}
	}

	/**
	 * Normalize the input and ideal data per column, using each column's min and max.
	 * 
	 * @param lowerBound
	 *            The lower bound for normalization.
	 * @param upperBound
	 *            The upper bound for normalization.
	 */
	public void normalize(double lowerBound, double upperBound) {
		// Each column maps linearly from its [min, max] onto [lowerBound, upperBound]; with bounds
		// -1 and 1, min 0 and max 10, the value 5 gives 5*2/10 - 1 = 0.
		double range = (upperBound - lowerBound);
		
		for(InputDataRecord record : this.dataCollection.getInputData()){
			
			for(int col=0;col<this.dataCollection.getnInputs();col++){
				double d = ((record.inputValues[col] - dataStatistics.inputStatistics[col].min) * range
				/ (dataStatistics.inputStatistics[col].max - dataStatistics.inputStatistics[col].min))
				+ lowerBound;
				record.inputValues[col] = d;
			}
			
			for(int col=0;col<this.dataCollection.getnOutputs();col++){
				double d = ((record.idealValues[col] - dataStatistics.outputStatistics[col].min) * range
						/ (dataStatistics.outputStatistics[col].max - dataStatistics.outputStatistics[col].min))
						+ lowerBound;
				record.idealValues[col] = d;
			}
		}
	}	

	public List<InputDataRecord> smoothData(int batchSize,List<InputDataRecord> recordList) {
		List<InputDataRecord> result = new ArrayList<InputDataRecord>(recordList.size());
		// Column counts come from the first record, so the list must hold at least one record.
		int inputSize = recordList.get(0).inputValues.length;
		int outputSize = recordList.get(0).idealValues.length;
		double[] inputValues = new double[inputSize];
		double[] outputValues = new double[outputSize];
		int i = 0;
		int recordId = 0;
		
		for(InputDataRecord record : recordList){
			i++;
			
			for(int j=0;j<inputSize;j++){
				inputValues[j] += record.inputValues[j];
			}
			
			for(int j=0;j<outputSize;j++){
				outputValues[j] += record.idealValues[j];
			}
			
			// A full batch becomes one record of column averages, named R0, R1 and so on; a batch
			// of 2 over five records yields three records.
			if( i == batchSize){
				for(int j=0;j<inputSize;j++){
					inputValues[j] /= i;
				}
				
				for(int j=0;j<outputSize;j++){
					outputValues[j] /= i;
				}
				
				InputDataRecord newRecord = new InputDataRecord("R"+recordId++,inputValues, outputValues);
				result.add(newRecord);
				// Fresh arrays restart the sums at zero and keep the added record's arrays out of
				// the next batch.
				inputValues = new double[inputSize];
				outputValues = new double[outputSize];
				i = 0;
			}
		}
		
		// Leftover records form a smaller last batch averaged over their own count, so with five
		// records and a batch of 2 the third record equals the fifth.
		if(i>0){
			for(int j=0;j<inputSize;j++){
				inputValues[j] /= i;
			}
			
			for(int j=0;j<outputSize;j++){
				outputValues[j] /= i;
			}
			
			InputDataRecord newRecord = new InputDataRecord("R"+recordId++,inputValues, outputValues);
			result.add(newRecord);
		}
		
		return result;
	}

	
}
