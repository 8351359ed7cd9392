package com.mibelix.preprocessor;

public class NormalDistribution {
	/**
	 * Calculate the standard normal probability density.
	 * 
	 * @param x The value.
	 * @return The calculated value.
	 */
	private static double gpdf(double x){
		return Math.exp(-x*x/2)/Math.sqrt(2*Math.PI);
	}

	/**
	 * Calculate the normal distribution percentile using a series expansion
	 * multiplied by the density.
	 * 
	 * @param zScore The z-Score
	 * @return The percentile.
	 */
	public static double percentile(double zScore) {
		// Beyond |z| = 8 the result is taken as exactly 0 or 1. This also caps how long the series
		// below runs, since it needs more terms as |z| grows.
		if(zScore < -8) {
			return 0;
		}
		if(zScore > 8) {
			return 1;
		}
		double sum = 0;
		double term = zScore;
		int i = 3;
		// Adds z + z^3/3 + z^5/(3*5) + ... and stops once a term no longer changes the double sum.
		while(sum + term != sum) {
			sum = sum + term;
			term = term * zScore * zScore / i;
			i = i + 2;
		}
		// Example: z = 0 gives a sum of 0, so the result is 0.5.
		return 0.5 + sum * gpdf(zScore);
	}
	
	/**
	 * Convert a value to a probability.
	 * @param z The value.
	 * @param mean The mean.
	 * @param stdv The standard deviation.
	 * @return The probability.
	 */
	public static double spdf(double z, double mean, double stdv){
		// A value at the mean is the middle, also for a zero deviation.
		return z == mean ? 0.5 : percentile((z - mean) / stdv);
	}
	
	/**
	 * Calculate the percentile for a z-Score.  Result is between -1.0 and 1.0
	 * instead of 0 and 1.
	 * @param zScore The z-Score.
	 * @return The percentile.
	 */
	public static double adjustedPercentile(double zScore){
		return (NormalDistribution.percentile(zScore) - 0.5f) * 2;
	}
}
