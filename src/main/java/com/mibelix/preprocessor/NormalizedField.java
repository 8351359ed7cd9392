package com.mibelix.preprocessor;

/**
 * A normalized field manages one column of data that is to be normalized.
 */
public class NormalizedField {
	
	/**
	 * What transform should be used.
	 */
	private TransformationType transform = TransformationType.NORMALIZE;
	
	/**
	 * The name of the field.
	 */
	private String fieldName;
	
	/**
	 * The normalized low value.
	 */
	private double outputMin = -1.0;
	
	/**
	 * The normalized high value.
	 */
	private double outputMax = 1.0;
	
	/**
	 * The actual low seen in the data.
	 */
	private double dataMin = Double.MAX_VALUE;
	
	/**
	 * The actual high seen in the data.
	 */
	private double dataMax = -Double.MAX_VALUE;
	
	/**
	 * The actual standard deviation.
	 */
	private double dataStdDeviation = Double.MAX_VALUE;
	
	/**
	 * The actual mean.
	 */
	private double dataMean = Double.MAX_VALUE;
	
	/**
	 * The number of data classifications.
	 */
	private int nDataClassifications = 3;
	
	/**
	 * Construct a normalized field.
	 * 
	 * @param fieldName The name of the field.
	 * @param outputMin The minimum value that will be emitted by the network.
	 * @param outputMax The maximum value that will be emitted by the network.
	 * @param dataMin The minimum data value that we might see.
	 * @param dataMax The maximum data value that we might see.
	 */
	public NormalizedField(String fieldName, double outputMin, double outputMax, double dataMin, double dataMax) {
		this.fieldName = fieldName;
		this.outputMin = outputMin;
		this.outputMax = outputMax;
		this.dataMin = dataMin;
		this.dataMax = dataMax;
	}
	
	/**
	 * Construct a normalized field.
	 * 
	 * @param fieldName The name of the field.
	 * @param outputMin The minimum value that will be emitted by the network.
	 * @param outputMax The maximum value that will be emitted by the network.
	 */
	public NormalizedField(String fieldName, double outputMin, double outputMax) {
		this.fieldName = fieldName;
		this.outputMin = outputMin;
		this.outputMax = outputMax;
	}
	
	/**
	 * Quick construct a normalized field, for quick testing/calculations.
	 * 
	 * @param fieldName The name of the field to be normalized.
	 */
	public NormalizedField(String fieldName) {
		this.fieldName = fieldName;
	}	
	
	/**
	 * Normalize the input data.
	 * @param input The data to be normalized.
	 * @return The normalized data.
	 */
	public double[] normalize(double[] input) {
		double[] result = new double[input.length];
		
		// Each statistic is computed only while it still holds its sentinel. Later calls reuse the
		// first array's values. Passing the range to the constructor skips the range scan.
		if (dataMin == Double.MAX_VALUE) {
			this.calculateRange(input);
		}
		
		// An empty array makes the mean 0/0 = NaN. NaN never equals the sentinel, so that mean is
		// kept on later calls.
		if (dataMean == Double.MAX_VALUE) {
			this.calculateMean(input);
		}
		
		// Must run after the mean, because the deviation is measured from dataMean.
		if (dataStdDeviation == Double.MAX_VALUE) {
			this.calculateStdDeviation(input);
		}
		
		for (int i = 0; i < input.length; i++) {
			final double x = input[i];
			double newValue = 0;
				
			if (this.transform == TransformationType.NORMALIZE) {
				newValue = this.normalize(x, this.dataMin, this.dataMax, this.outputMin);
			}
			
			if (this.transform == TransformationType.Z_SCORE) {
				double z = this.zScore(x, this.dataMean, this.dataStdDeviation); 
				// The z-score is scaled as if the data ran from -3.5 to 3.5.
				newValue = this.normalize(z, -3.5, 3.5, this.outputMin);
			}
			
			if (this.transform == TransformationType.PERCENTILE) {
				double z = this.zScore(x, this.dataMean, this.dataStdDeviation); 
				
				// Only an outputMin of exactly -1.0 gives the -1..1 percentile. Any other value
				// gives the 0..1 form.
				if(this.outputMin==-1.0){
					newValue = NormalDistribution.adjustedPercentile(z);	
				}
				else {
					newValue = NormalDistribution.percentile(z);
				}
			}
			
			if (this.transform == TransformationType.BINARY) {
				if (x < (this.dataMax + this.dataMin) / 2.0) {
					newValue = outputMin;
				} else {
					newValue = outputMax;
				}
			}
			
			if (this.transform == TransformationType.CLASSIFY) {
				newValue = this.classify(x, this.nDataClassifications);
			}
			
			// Every transform's result is clamped to [outputMin, outputMax]. Comparisons with NaN
			// are false, so NaN passes through unchanged.
			if (newValue > this.outputMax) {
				newValue = this.outputMax;
			}
			
			if (newValue < this.outputMin) {
				newValue = this.outputMin;
			}
			result[i] = newValue;
		}
		
		return result;
	}
	
	/**
	 * Classify the value.
	 * @param input The value to classify.
	 * @param nClasses Number of classes to divide the training set into.
	 * @return The normalized result.
	 */
	private double classify(double input,	int nClasses) {
		// Class k covers data below dataMin + (k+1)*dataInterval and maps to outputMin +
		// k*outputInterval. Example: data 0..9, 3 classes, output -1..1, input 4 gives about
		// -0.333.
		double dataInterval = ((this.dataMax - this.dataMin) / this.nDataClassifications);
		double outputInterval = ((this.outputMax - this.outputMin) / nClasses);
		double dataBase = this.dataMin;
		double outputBase = this.outputMin;
		double result = 0.0;

		for (int j = 0; j < nClasses; j++) {
			dataBase += dataInterval;

			// The last class also takes the inputs at or above its boundary, the maximum among them.
			if (input < dataBase || j == nClasses - 1) {
				result = outputBase;
				break;
			}

			outputBase += outputInterval;
		}
		
		return result;
	}

	/**
	 * Calculate the normalized numeric value.
	 * @param value Value to normalize.
	 * @param low Low value for normalization.
	 * @param high High value for normalization.
	 * @param base The base.
	 * @return The calculated value.
	 */
	private double normalize(double value, double low, double high, double base) {
		return (((value - low) / (high - low)) * (this.outputMax - base) + base);
	}
	
	/**
	 * Calculate the z-Score.
	 * @param value The value to calculate the z-Score for.
	 * @param mean The mean.
	 * @param std The standard deviation.
	 * @return The z-Score.
	 */
	private double zScore(double value, double mean, double std){
			// A value at the mean scores 0, also for a constant column; other values over a zero
			// deviation give an infinite z-score.
			return value == mean ? 0 : (value - mean) / std;
	}
	
	/**
	 * Calculate the range of the input values.
	 * @param input Input data.
	 */
	private void calculateRange(double[] input) {
		
		// The scan starts from the sentinels MAX_VALUE and -MAX_VALUE, so the first element
		// replaces both.
		for(int i=0;i<input.length;i++){
			final double d = input[i];
			
			if (d < this.dataMin) {
				this.dataMin = d;
			}

			if (d > this.dataMax) {
				this.dataMax = d;
			}
		}

		// A constant column is widened by 1 on each side so the range is never zero. Example: all
		// 5 gives [4, 6].
		if (this.dataMin == this.dataMax) {
			this.dataMin -= 1;
			this.dataMax += 1;
		}
	}
	
	/**
	 * Calculate the mean of the data.
	 * @param input Input data.
	 */
	private void calculateMean(double[] input) {
		double sum = 0;
		
		for(int i=0;i<input.length;i++){
			sum+=input[i];
		}
		
		this.dataMean = sum / input.length;		
	}
	
	/**
	 * Calculate the standard deviation of the data.
	 * @param input Input data.
	 */
	private void calculateStdDeviation(double[] input) {
		double sum = 0;
		
		for(int i=0;i<input.length;i++){
			double diff = input[i] - this.dataMean;
			sum += diff * diff;
		}
		
		// Divides by n, giving the population deviation.
		this.dataStdDeviation = Math.sqrt( sum / input.length);
	}	
	
	/**
	 * @return The normalized field name.
	 */
	public String getFieldName() {
		return fieldName;
	}

	
}
