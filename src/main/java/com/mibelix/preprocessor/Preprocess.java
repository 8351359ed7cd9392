/*
 * Maps a value to its fraction of the min-to-max span and clamps it to the output bounds; a zero
 * span returns 0.
 */
package com.mibelix.preprocessor;

public class Preprocess {
	public static double normalize(double value,double min,double max,double outputMin,double outputMax){
		
		if((max-min)==0){
			return 0;
		}
		
		double result = (value - min)/(max-min);
		
		if(result<outputMin){
			result=outputMin;
		}
		
		if(result>outputMax){
			result = outputMax;
		}
		
		return result;
	}
}
