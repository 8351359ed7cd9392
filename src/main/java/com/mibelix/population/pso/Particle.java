/*
 * A particle-swarm population member that either moves its network weights toward the swarm's best
 * and its own best weights, or scatters them at random. Each step toward the bests is bounded by
 * vmax.
 */
package com.mibelix.population.pso;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.population.BasePopulationMember;

public class Particle extends BasePopulationMember {

	/**
	 * Pull strengths and step limit. The stored-weights constructor replaces them from the PSO
	 * settings, while the network constructor keeps these defaults.
	 */
	private double c1 = 2;
	private double c2 = 2;
	private double vmax = 0.1;
	
	public Particle(NetworkContext cm, NetworkProperties networkConfig,boolean isReadStoredWeights,
			boolean isRandomizeWeights) {
		super(cm, networkConfig, isReadStoredWeights, isRandomizeWeights);
		c1 = networkConfig.training().pso().getC1();
		c2 = networkConfig.training().pso().getC2();
		vmax = networkConfig.training().pso().getVmax();
	}

	public Particle(NetworkContext cm,NetworkProperties networkConfig,NeuralNetwork ann) {
		super(cm,networkConfig,ann);
	}

	@Override
	public Particle clone(){
		return null;	
	}
	
	double [] localBest = null;
	/**
	 * Starts at Double.MAX_VALUE so the first swarm call records the current weights as the
	 * personal best; lower fitness counts as better.
	 */
	double localBestFitness = Double.MAX_VALUE; 
	
	public void swarm(double[] globalBest, double conformityLevel){
	
		// Record Best so far
		if ( fitness < localBestFitness ){
			localBestFitness = fitness; 
			localBest = this.getAnn().getClonedWeights();
		}
		
		double conformity =  Math.random();

		double[] current     = this.getAnn().getWeights();

		// A single draw decides, for the whole particle, whether it follows the bests or scatters.
		if ( conformity < conformityLevel ){
			
			if ( localBest == null ){
				localBest = ann.getClonedWeights();
			}
			
			for( int i=0;i< current.length;i++){				
				double velocity = (c1 * Math.random() * (globalBest[i]-current[i]) ) + ( c2 * Math.random() * (localBest[i]-current[i]) );
				
				// Example with c1 = c2 = 2: a global best of 0.8, a current weight of 0.3 and a
				// random draw of 0.5 give 0.5 from the first term. If localBest equals current,
				// the velocity is 0.5, which is clamped to vmax 0.1, so the weight becomes 0.4.
				double delta = velocity < 0 ? Math.max(velocity, -vmax) : Math.min(velocity, vmax);
				
				current[i] = current[i] + delta;
			}

		} else {
			
			for( int i=0;i< current.length;i++){
				double newValue = Math.random();
				// A draw below 0.5 resets the weight to twice the draw, a value in [0, 1); any
				// other draw is added, so the weight grows by between 0.5 and 1.
				current[i] = newValue < 0.5 ? (2* newValue) :  current[i]  + newValue ;
			}
			
		}
		
		
	}
}
