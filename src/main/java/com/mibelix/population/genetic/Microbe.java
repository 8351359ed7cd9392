/*
 * A genetic population member whose network weights are mixed from two parents by reproduce and
 * randomly rewritten by mutate. It is built either from stored or random weights, or around an
 * existing network, through the base class.
 */
package com.mibelix.population.genetic;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.population.BasePopulationMember;

public class Microbe extends BasePopulationMember {

	public Microbe(NetworkContext cm,NetworkProperties networkConfig,
			boolean isReadStoredWeights, boolean isRandomizeWeights) {
		super(cm,networkConfig, isReadStoredWeights, isRandomizeWeights);
	}

	public Microbe(NetworkContext cm,NetworkProperties networkConfig,NeuralNetwork ann) {
		super(cm,networkConfig, ann);
	}

	@Override
	public Microbe clone() {
		return null;
	}

	/**
	 * The receiver acts as the mother and the argument as the father. The child is created without
	 * reading stored or random weights, and its weights are then set from an array built weight by
	 * weight. The array length follows the father's, so the mother's weights must be at least as
	 * long.
	 */
	public Microbe reproduce(Microbe fatherMicrobe) {
	
		double fatherLimit = 0.25;
		double motherLimit = 0.5;
		double averageLimit = 0.75;
		
		double[] fatherWeights = fatherMicrobe.getAnn().getWeights();
		double[] motherWeights = this.getAnn().getWeights();
		double [] childWeights = new double [fatherWeights.length];
		
		
		for(int i=0;i< fatherWeights.length;i++){
			
			// Take the father's, the mother's, their average or a random weight
			double change = Math.random();
			// Each band of about 25% picks a source. For example, with father 0.2 and mother 0.6,
			// a change of 0.6 gives their average 0.4, while a change of 0.9 gives a new random
			// value in [0, 1).
			if ( change < fatherLimit ){
				childWeights[i] = fatherWeights[i];
			} else if ( change < motherLimit ){
				childWeights[i] = motherWeights[i];
			} else if ( change < averageLimit ){
				childWeights[i] = ( fatherWeights[i] + motherWeights[i] )/2;
			} else { // Else if > averageLimit
				childWeights[i] = Math.random();
			}
		}
		
		Microbe child = new Microbe(cm, networkConfig,false,false);
		child.getAnn().setWeights(childWeights);
		return child; 
	}

	/**
	 * Each weight independently has a 50% chance of being replaced by a random value in [0, 1).
	 */
	public void mutate(){
		double[] weights = ann.getWeights();
		
		double replaceChance = 0.5;
		
		for(int i=0;i< weights.length;i++){
			double change = Math.random();
			if (change < replaceChance){
				weights[i]  = Math.random();
			}
		}	
	}
}
