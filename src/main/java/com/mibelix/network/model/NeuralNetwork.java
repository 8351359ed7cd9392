package com.mibelix.network.model;

import com.mibelix.ann.errors.ErrorFunction;
import com.mibelix.ann.errors.ErrorFunctionFactory;
import com.mibelix.data.InputDataRecord;
import com.mibelix.data.OutputDataRecord;
import com.mibelix.network.layers.GenericLayer;
import com.mibelix.network.layers.InputLayer;
import com.mibelix.network.layers.LayerType;
import com.mibelix.network.layers.OutputLayer;
import com.mibelix.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds every neuron and weight of the network in flat arrays, and each layer's links give its
 * offsets into them. Every pass reuses the shared sum and output arrays, so one instance must not
 * run passes concurrently.
 */
public class NeuralNetwork {

    // Number format used for debug logging
    public DecimalFormat format = new DecimalFormat("##0.00000");

    public static final double ZERO_THRESHOLD = 1e-9;

    private int nInputs = 0;
    private int nOutputs = 0;
    private double[] weights; // weights for all neurons in the network
    private double[] networkOutput; // outputs of the network (output layer)
    private double[] neuronOutput; // outputs of neurons after summation and activation
    private double[] neuronSums; // sums for all neurons (before activation)
    private List<GenericLayer> layerList = new ArrayList<GenericLayer>();
    private String name;
    private int totalWeights = 0;
    private int totalNeurons = 0;

    public NeuralNetwork(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getnOutputs() {
        return nOutputs;
    }

    public OutputDataRecord forwardPass(final InputDataRecord input) {
        final double[] result = forwardPass(input.inputValues);
        final OutputDataRecord output = new OutputDataRecord(input.recordId, result, input.idealValues);
        return output;
    }

    public List<OutputDataRecord> forwardPassList(final List<InputDataRecord> dataList) {
        final List<OutputDataRecord> results = new ArrayList<OutputDataRecord>(dataList.size());
        // The first failing record ends the loop, and the records already processed are still
        // returned.
        try {
            for (final InputDataRecord x : dataList) {
                results.add(forwardPass(x));
            }
        }
        catch (final Exception e) {
            Logger.getLogger().error(e.toString(), e);
        }
        return results;
    }

    /**
     * Run a feed forward pass.
     * The output is calculated one layer at a time. For each layer we sub-divide
     * the calculation according to the assumptions for the layer (particularly it's incoming links).
     *
     * Once we've completed all the activation calculations, we store the result for this pass.
     *
     * @param inputValues
     * @return output values from the network after calculation (has nOUT values)
     */
    public double[] forwardPass(final double[] inputValues) {

        // clear prior output values
        // clear prior neuron sums
        for (int i = 0; i < totalNeurons; i++) {
            // The sums must start at zero because forwardPassLayer adds into them with +=. Without
            // this reset, each pass would build on the previous one.
            neuronSums[i] = 0.0;
            neuronOutput[i] = 0.0;
        }

        // For each layer
        for (final GenericLayer layer : layerList) {
            // Layers run in list order, so each layer reads outputs that the layer before it has
            // already written. inputValues must hold at least nInputs values.
            if (layer.getLayerType() == LayerType.INPUT_LAYER) {
                // the outputs for the input layer are just the input values
                System.arraycopy(inputValues, 0, neuronOutput, layer.getLinks().neuronIndex, layer.getnInputs());
            }
            else {
                // for each "neuron" in the layer
                forwardPassLayer(layer, neuronOutput);
            }
        }

        // Save the output from the last layer (which is the result)
        final double[] result = new double[nOutputs];
        // The internal copy keeps the latest output. The returned array is separate, so callers
        // can keep it after the next pass overwrites neuronOutput.
        System.arraycopy(neuronOutput, this.getOutputLayer().getLinks().neuronIndex, this.networkOutput, 0, this.nOutputs);
        System.arraycopy(neuronOutput, this.getOutputLayer().getLinks().neuronIndex, result, 0, this.nOutputs);

        if (Logger.debug) {
            display();
        }

        return result;
    }

    private void forwardPassLayer(final GenericLayer layer, final double[] inputValues) {

        // Reads the previous layer's outputs from its neuron offset. previousLayer is set by
        // initializeStructures and is null only for the first layer, which never reaches this
        // method.
        final int inputIndex = layer.getLinks().previousLayer.getLinks().neuronIndex;
        int weightIndex = layer.getLinks().weightIndex;

        final int nNeuronsThisLayer = layer.getnOutputs();
        final int neuronIndex = layer.getLinks().neuronIndex;
        final int nWeightsPerNeuron = layer.getLinks().nWeightsPerNeuron;
        final int nLayerInputs = layer.getnInputs();

        final ActivationFunction activationFunction = layer.getActivationFunction();
        final double bias = layer.getBias();

        // For each neuron in this layer
        for (int n = neuronIndex; n < neuronIndex + nNeuronsThisLayer; n++) {

            // calculate the summation
            // all the inputs (which are the outputs from the previous layer) have a corresponding weight
            // we run through these multiplying inputValue by the corresponding weights.
            int offset = inputIndex;
            for (int i = 0; i < nLayerInputs; i++) {
                // Each neuron's weights are contiguous, starting at weightIndex, and the stride
                // per neuron is nWeightsPerNeuron.
                neuronSums[n] += (inputValues[offset] * weights[weightIndex + i]);
                offset++;
            }

            // the last weight is used to multiply the constant (bias) input used for networks that have a bias (constant offset)
            // then we're done with the summation for this neuron
            if (layer.hasBias()) {
                neuronSums[n] += bias * weights[weightIndex + nLayerInputs];
            }

            // calculate the activation
            // and save the output for this neuron
            final double output = activationFunction.calculate(neuronSums[n]);
            // The sum stays in neuronSums, so the pre-activation value is still available after
            // the pass.
            neuronOutput[n] = output;

            // Advance to next neuron
            weightIndex += nWeightsPerNeuron;
        }
    }

    /**
     * Add Layer to the Network
     */
    public void addLayer(final GenericLayer layer) {
        Logger.getLogger().debug("Adding layer: " + layer.getnOutputs() + ", " + layer.getLayerType().getName());

        // Adding an input layer clears the list, so a network is always rebuilt from its first
        // layer.
        if (layer.getLayerType() == LayerType.INPUT_LAYER) {
            nInputs = layer.getnInputs();
            layerList.clear();
        }

        layerList.add(layer);
        if (layer.getLayerType() == LayerType.OUTPUT_LAYER) {
            // The arrays are sized only when the output layer arrives, so it must be added last. A
            // network with too few layers is only logged, not rejected.
            nOutputs = layer.getnOutputs();
            initializeStructures();

            if (layerList.size() < 2) {
                Logger.getLogger().error("Invalid network structure; too few layers");
            }
        }
    }

    /**
     * Initialize internal data structures.
     * This processing can't begin until we have received the first and last layers.
     *
     * Note that we still have layer management (configuration) information that we used
     * during processing to iterate across layers.
     */
    private void initializeStructures() {

        // Assigns each layer its offsets into the shared arrays. For layers whose getnOutputs are
        // 2, 3 and 1, neuronIndex is 0, 2 and 5 and totalNeurons is 6.
        int nNeuronsThisLayer = 0;
        int nWeightsThisLayer = 0;
        int neuronIndex = 0;
        int weightIndex = 0;
        totalNeurons = 0;
        totalWeights = 0;

        GenericLayer previousLayer = null;

        // Calculate layout
        for (final GenericLayer layer : layerList) {
            nNeuronsThisLayer = layer.getnOutputs();
            nWeightsThisLayer = layer.getLinks().nWeightsPerNeuron * nNeuronsThisLayer;
            totalWeights += nWeightsThisLayer;
            totalNeurons += nNeuronsThisLayer;
            layer.getLinks().neuronIndex = neuronIndex;
            layer.getLinks().weightIndex = weightIndex;
            layer.getLinks().previousLayer = previousLayer;
            previousLayer = layer;
            neuronIndex += nNeuronsThisLayer;
            weightIndex += nWeightsThisLayer;
        }

        // Link each layer to the one that follows it
        for (int i = layerList.size() - 1; i > 0; i--) {
            layerList.get(i - 1).getLinks().nextLayer = layerList.get(i);
        }

        // Create arrays
        neuronSums = new double[totalNeurons]; // holds sums before threshold
        neuronOutput = new double[totalNeurons]; // holds output after threshold
        networkOutput = new double[nOutputs]; // holds the output for the entire network
    }

    /**
     * Get the output layer
     */
    public OutputLayer getOutputLayer() {
        // Assumes the last layer added was an OutputLayer. Any other type makes the cast throw.
        return (OutputLayer) layerList.get(layerList.size() - 1);
    }

    /**
     * Get the input layer
     */
    public InputLayer getInputLayer() {
        return (InputLayer) layerList.get(0);
    }

    public List<GenericLayer> getLayers() {
        return this.layerList;
    }

    /**
     * Display the calculated values for the forward pass [DEBUG]
     */
    private void display() {
        Logger.getLogger().debug("==== FEEDFORWARD ==== ");
        for (int i = 0; i < neuronSums.length; i++) {
            Logger.getLogger().debug("Neuron: " + i + ", SUM=" + format.format(neuronSums[i]) + ", OUT=" + format.format(neuronOutput[i]));
        }
        for (int i = 0; i < weights.length; i++) {
            Logger.getLogger().debug("Weight " + i + " = " + format.format(weights[i]));
        }
    }

    /**
     * Evaluate the performance of the network for a set of input/output records
     * @param dataList input records with their ideal values
     * @param errorFunctionType type of error function to use
     * @return epoch error
     */
    public double evaluateFitness(final List<InputDataRecord> dataList, final String errorFunctionType) {

        // As with forwardPassList, an exception stops accumulation. The error is then
        // Double.MAX_VALUE, as for no records, rather than that of the records seen before it.
        final ErrorFunction ef = ErrorFunctionFactory.create(errorFunctionType);
        try {
            for (final InputDataRecord x : dataList) {
                final OutputDataRecord result = forwardPass(x);
                ef.accumulateError(result.outputValues, x.idealValues);
            }
        }
        catch (final Exception e) {
            Logger.getLogger().error(e.toString(), e);
            return Double.MAX_VALUE;
        }
        return ef.getEpochError();
    }

    // --------------------------------------------------------------------
    // Getters and Setters
    // --------------------------------------------------------------------

    public double[] getWeights() {
        // Returns the live array, and Weights.replace depends on that to write in place. Use
        // getClonedWeights for a snapshot.
        return weights;
    }

    public double[] getClonedWeights() {
        final double[] clonedWeights = new double[this.weights.length];
        System.arraycopy(weights, 0, clonedWeights, 0, weights.length); // Clone
        return clonedWeights;
    }

    public void setWeights(final double[] weights) {
        this.weights = weights;
    }

    public int getnWeights() {
        return totalWeights;
    }

    public double[] getNeuronOutput() {
        return neuronOutput;
    }

    public double[] getNeuronSums() {
        return neuronSums;
    }

    public int getnInputs() {
        return nInputs;
    }

    public int getTotalNeurons() {
        return totalNeurons;
    }
}
