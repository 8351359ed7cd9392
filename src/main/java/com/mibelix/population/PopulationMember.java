/*
 * Contract used by the population and its evaluator threads: train and evaluateFitness on shared
 * data, then read back the stored fitness and the network.
 */
package com.mibelix.population;

import com.mibelix.data.InputDataCollection;
import com.mibelix.network.model.NeuralNetwork;

public interface PopulationMember {
	public String getId();
	public double evaluateFitness(InputDataCollection dataCollection);
	public double getFitness();
	public void train(InputDataCollection trainingData);
	public void save();
	public PopulationMember clone();
	public NeuralNetwork getAnn();
}
