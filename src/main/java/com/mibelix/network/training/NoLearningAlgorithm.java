/*
 * Satisfies LearningAlgorithm without touching the network: train always reports success, the
 * error is always zero, and Statistics is created lazily.
 */
package com.mibelix.network.training;

import com.mibelix.data.InputDataRecord;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.Statistics;

import java.util.List;

/**
 * Pass-through learning algorithm that performs no training
 */
public class NoLearningAlgorithm implements LearningAlgorithm {
    private Statistics stats;

    @Override
    public boolean train(NeuralNetwork ann, List<InputDataRecord> trainingDataList) {
        return true;
    }

    @Override
    public double getError() {
        return 0.0;
    }

    @Override
    public Statistics getStats() {
        // Created on the first call and then reused, so later calls return the same object.
        if(stats == null) {
            stats = new Statistics();
        }
        return stats;
    }
}
