/*
 * Builds a network from configuration as an input layer, the configured number of hidden layers
 * and an output layer, all using one activation function and one bias, and then fills its weights.
 * The output layer must be added before the weights are filled, because adding it is what makes
 * the network compute its layout and weight count. Only after that can weights be restored from
 * the file named after the network, or randomized.
 */
package com.mibelix.network.model;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.network.layers.HiddenLayer;
import com.mibelix.network.layers.InputLayer;
import com.mibelix.network.layers.OutputLayer;

/**
 * This factory is used to create a specific neural network instance, configure it, then
 * return it.
 */
public class NeuralNetworkFactory {

    public static final NeuralNetwork create(final NetworkProperties networkConfig) throws Exception {

        final NeuralNetwork ann = new NeuralNetwork(networkConfig.getNetworkName());
        final ActivationFunction defaultActivationFunction = networkConfig.getActivationFunction();
        final double defaultBias = networkConfig.getBias();

        ann.addLayer(new InputLayer("IN", networkConfig.getnInputs(), defaultActivationFunction));

        for (int i = 1; i <= networkConfig.getnHiddenLayers(); i++) {
            final String layerId = "H" + i;
            HiddenLayer hidden;
            int nInputs = 0;
            final int nNeurons = networkConfig.getnNeuronsPerHiddenLayer();
            // The first hidden layer reads the raw inputs, and each later one reads the neurons of
            // the previous hidden layer, so every hidden layer has the same width.
            if (i == 1) {
                nInputs = networkConfig.getnInputs(); // link to the input layer
            }
            else {
                nInputs = networkConfig.getnNeuronsPerHiddenLayer();
            }

            hidden = new HiddenLayer(layerId, nInputs, nNeurons, defaultActivationFunction, defaultBias);
            ann.addLayer(hidden);
        }

        final String outputLayerId = "OUT";
        int nInputs = 0;
        // When no hidden layers were configured, only the input layer is present, so the output
        // layer reads the inputs directly.
        if (ann.getLayers().size() == 1) {
            nInputs = networkConfig.getnInputs();
        }
        else {
            nInputs = networkConfig.getnNeuronsPerHiddenLayer();
        }
        final int nNeurons = networkConfig.getnOutputs();
        final OutputLayer outputLayer = new OutputLayer(outputLayerId, nInputs, nNeurons, defaultActivationFunction, defaultBias);
        ann.addLayer(outputLayer);

        if (networkConfig.isRestoreWeights()) {
            Weights.restore(ann); // note: file name is based on the network name
        }
        else {
            Weights.randomize(ann);
        }

        return ann;
    }
}
