/*
 * Common contract for training: train runs on a network and record list and returns a success
 * flag, while getError and getStats report the result.
 */
package com.mibelix.network.training;

import com.mibelix.data.InputDataRecord;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.Statistics;

import java.util.List;

/**
 * Any Training Algorithm must implement this interface
 */
public interface LearningAlgorithm {

    public boolean train(NeuralNetwork ann, List<InputDataRecord> trainingDataList);

    public double getError();

    public Statistics getStats();

}
