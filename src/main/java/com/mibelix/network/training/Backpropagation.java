/*
 * Trains a NeuralNetwork by gradient descent with momentum, moving the weights after every record
 * (online) or once per epoch by gradients summed over all records (batched). train drives the
 * epoch loop: each record goes through the network's forwardPass, then calculateError sets the
 * output deltas, walks the hidden layers from last to first to push deltas back through the next
 * layer's weights, and calculateGradient turns deltas into one gradient per weight. The per-weight
 * arrays follow the network's flat weight layout, and the per-neuron arrays follow its neuron
 * output array. Training stops at the epoch limit, when the epoch error drops below the ideal
 * target, or when error stops improving at a check interval, and progress is written to the
 * Statistics object.
 */
package com.mibelix.network.training;

import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.ann.errors.ErrorFunction;
import com.mibelix.data.InputDataRecord;
import com.mibelix.network.layers.GenericLayer;
import com.mibelix.network.layers.LayerType;
import com.mibelix.network.model.ActivationFunction;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.model.Weights;
import com.mibelix.util.Logger;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The Backpropagation Trainer
 * In Online training (not batched), the Weights are updated with each pass (row) of data.
 */
public class Backpropagation implements LearningAlgorithm {
    /**
     * Formats every logged error, output, sum, delta and weight with five decimal places.
     */
    private final DecimalFormat number = new DecimalFormat("##0.00000");
    private TrainingProperties trainingProperties;
    private Statistics stats;
    /**
     * Both defaults are replaced in the constructor by the bp() training properties.
     */
    private double learningRate = 1.0;
    private double momentum = 0.0;
    private double previousGlobalError = Double.MAX_VALUE;  // Used for Early Termination checkpointing
    private ErrorFunction errorFunction = null;
    /**
     * Signed error (estimate minus ideal) of each output neuron for the latest record.
     */
    private double[] localError;
    /**
     * Delta of every neuron, indexed like the network's neuron output array; each layer's slice
     * starts at its links' neuronIndex.
     */
    private double[] neuronDelta;
    private double[] gradients;  // This is the Delta Gradient
    private double[] previousGradients; //Delta gradient used in momentum calculation
    private double[] batchGradients; // Sum of the epoch's gradients in batched learning
    private double[] previousBatchGradients; // Previous epoch's sum, the momentum term in batched learning
    private NeuralNetwork ann;
    /**
     * Maximum number of epochs one train call runs; zero or less runs none and ends with COMPLETE.
     */
    private int epochLimit;


    ///////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////

    public Backpropagation(TrainingProperties trainingProperties,
                           Statistics stats) {
        this.trainingProperties = trainingProperties;
        // A null Statistics gets a fresh one, so getStats on this trainer does not return null.
        if (stats != null) {
            this.stats = stats;
        } else {
            this.stats = new Statistics();
        }
        learningRate = trainingProperties.bp().getLearningRate();
        momentum = trainingProperties.bp().getMomentum();
        epochLimit = trainingProperties.bp().getnEpochsLimit();
    }


    ///////////////////////////////////////////////////////
    //  initializes the Backprop - must be called before training
    ///////////////////////////////////////////////////////////////////////
    private void initialize(NeuralNetwork ann) {
        this.ann = ann;
        // Buffers are sized from the network passed to train, so each call gets arrays that match
        // that network's layout. previousGradients starts at zero, so the first momentum term adds
        // nothing. Early termination starts afresh with each call.
        previousGlobalError = Double.MAX_VALUE;
        localError = new double[ann.getnOutputs()];
        neuronDelta = new double[ann.getTotalNeurons()];
        gradients = new double[ann.getnWeights()];
        previousGradients = new double[ann.getnWeights()];
        batchGradients = new double[ann.getnWeights()];
        previousBatchGradients = new double[ann.getnWeights()];
    }


    ///////////////////////////////////////////////////////////////
    // Train a network based on a List of DataRecord
    // Return false if training failed with an error
    //////////////////////////////////////////////////////////////

    @Override
    public boolean train(NeuralNetwork ann, List<InputDataRecord> trainingDataList) {
        try {
            initialize(ann);
            // An error function set through setErrorFunction before training is kept; otherwise
            // the one from the training properties is used and then stays for later train calls.
            if (errorFunction == null) {
                errorFunction = trainingProperties.getErrorFunction();
            }
            stats.setStartTime(System.currentTimeMillis());
            stats.setStatus(Statistics.TRAINING);
            long lastCheckPoint = stats.getStartTime();


            /////////////////////////////////////////////////////////////
            // LEARNING LOOP
            ////////////////////////////////////////////////////////////

            boolean loopComplete = false;
            int epochIndex = 0;
            boolean success = false;
            // Each pass either ends the loop or runs exactly one epoch; because the limit and
            // early-termination checks come first, each epoch count is tested once before its
            // epoch runs.
            while (!loopComplete && !success) {

                // Epoch Iterations Exceeded Limit
                if (epochIndex >= epochLimit) {
                    loopComplete = true;
                }

                //////////////////////////////////////////////////////////////
                // Check for Early Termination Parameters
                /////////////////////////////////////////////////////////////
                else if (timeForEarlyTermination(epochIndex)) {
                    loopComplete = true;
                    stats.incrementEarlyTermination();
                }
                ////////////////////////////////////////////////////////////////////////////
                // Train the Network - One Epoch
                ////////////////////////////////////////////////////////////////////////////
                else {
                    epochIndex++;
                    // True every N epochs when the interval N is positive, e.g. with N = 5 on
                    // epochs 5, 10 and 15, and then every record's pass of that epoch is
                    // displayed.
                    boolean verboseLogging = (trainingProperties.bp().getLogAllDataRecordEstimatesInterval() > 0 &&
                            epochIndex % trainingProperties.bp().getLogAllDataRecordEstimatesInterval() == 0);

                    // Clears the accumulated error so getEpochError reflects only this epoch's
                    // records, fed in through accumulateError in calculateOutputError.
                    errorFunction.reset();
                    for (InputDataRecord data : trainingDataList) {
                        //Forward Pass
                        double[] result = ann.forwardPass(data.inputValues);
                        // Fills gradients for every weight from this record; the neuron outputs
                        // from forwardPass must still be current, since deltas and gradients read
                        // them.
                        calculateError(data, result);

                        //Update Weights if in Online Training Mode, else add up the gradients
                        if (!trainingProperties.isBatchedLearning()) {
                            // Online mode: weights move right after each record, so the next
                            // record's forward pass already sees them.
                            adjustWeights();
                        } else {
                            for (int i = 0; i < gradients.length; i++) {
                                batchGradients[i] += gradients[i];
                            }
                        }
                        if (Logger.debug || verboseLogging) {
                            display();
                        }
                    }//Datarow

                    // In batched learning the weights move once per epoch, by the summed gradients
                    if (trainingProperties.isBatchedLearning()) {
                        // Loads the summed gradients and the previous epoch's sum into the arrays
                        // adjustWeights reads, so it applies w + lr*sum + momentum*previousSum;
                        // the second copy is needed because calculateError overwrote
                        // previousGradients with per-record values.
                        System.arraycopy(batchGradients, 0, gradients, 0, gradients.length);
                        System.arraycopy(previousBatchGradients, 0, previousGradients, 0, gradients.length);
                        adjustWeights();
                        // Keeps this epoch's sum as the next epoch's momentum term, then clears
                        // the accumulator so sums do not carry into the next epoch.
                        System.arraycopy(gradients, 0, previousBatchGradients, 0, gradients.length);
                        Arrays.fill(batchGradients, 0.0);
                    }

                    stats.setCurrentEpoch(epochIndex);
                    stats.setBestFitness(getError());


                    /////////////////////////////////////////////////////////////////////
                    // Check to see if we have reached our ideal target error
                    ////////////////////////////////////////////////////////////////////
                    if (errorFunction.getEpochError() < trainingProperties.getIdealErrorTarget()) {
                        Logger.getLogger().info("======================================================================");
                        Logger.getLogger()
                                .info("Training stopped - overall error ideal reached. Error= " +
                                        number.format(errorFunction.getEpochError()) +
                                        "; Ideal=" + trainingProperties.getIdealErrorTarget());
                        success = true;
                        break;
                    }

                    ///////////////////////////////////////////////////////////////////////
                    // Logging
                    ///////////////////////////////////////////////////////////////////////
                    if (trainingProperties.bp().getLogEpochGlobalErrorInterval() > 0 &&
                            (epochIndex % trainingProperties.bp().getLogEpochGlobalErrorInterval() == 0)) {
                        Logger.getLogger().info("");
                        Logger.getLogger().info("======================================================================");
                        Logger.getLogger().info("Training Epoch: " + epochIndex +
                                ", Epoch Error=" + number.format(errorFunction.getEpochError()));
                        Logger.getLogger().info("");
                    }


                    ////////////////////////////////////////////////////////////////////
                    // Write out CheckPoints every 10 minutes
                    ///////////////////////////////////////////////////////////////////
                    if (trainingProperties.isCheckpoint()) {
                        long now = System.currentTimeMillis();
                        // The first ten-minute interval is measured from the training start
                        // time.
                        if (now - lastCheckPoint > TrainingProperties.CHECKPOINT_MS) {
                            // The check runs only between epochs, so with long epochs a save can
                            // come later than the interval.
                            Weights.save(ann);
                            stats.setLastCheckpoint(now);
                            lastCheckPoint = now;
                        }
                    }
                }

            }//while

            // Reached through the epoch limit, early termination or the ideal target; only the
            // target sets TARGET_REACHED.
            stats.setEndTime(System.currentTimeMillis());
            stats.setStatus((success ? Statistics.TARGET_REACHED : Statistics.COMPLETE));
            return true;
        } catch (Exception e) {
            // Any exception during training sets ERROR and returns false without recording an end
            // time.
            Logger.getLogger().error(e.toString(), e);
            stats.setStatus(Statistics.ERROR);
            return false;
        }
    }


    @Override
    public Statistics getStats() {
        return stats;
    }


    /**
     * Stops when, at a multiple of the check interval, the error has not fallen by at least 0.0001
     * since the previous check; e.g. interval 10, stored error 0.2 and current 0.19995 give
     * 0.19995 + 0.0001 = 0.20005, above 0.2, so it stops, while a current 0.15 is stored and
     * training goes on.
     */
    private boolean timeForEarlyTermination(int epochIndex) {
        // A check interval in epochs; zero or less disables early termination.
        int stopCheckInterval = trainingProperties.getStopEarlyIfUnproductive();

        if(stopCheckInterval <= 0) {
            return false;
        }

        double currentGlobalError = errorFunction.getEpochError();

        if(epochIndex % stopCheckInterval == 0) {
            // previousGlobalError starts at Double.MAX_VALUE, so the check at epoch 0 stores a
            // finite error instead of stopping.
            if( previousGlobalError < currentGlobalError + 0.0001) {
                return true; //Bail out of training now
            }
            else {
                previousGlobalError = currentGlobalError;
            }
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public double getError() {
        // Error of the latest epoch as held by the error function, which train resets at the start
        // of each epoch.
        return errorFunction.getEpochError();
    }


    public ErrorFunction getErrorFunction() {
        return errorFunction;
    }

    public void setErrorFunction(ErrorFunction errorFunction) {
        // Set before train to replace the error function from the training properties; train only
        // fills it in when null.
        this.errorFunction = errorFunction;
    }


    ///////////////////////////////////////////////////////////////////////
    /**
     * Calculate the Error values for a DataRecord after a forward pass
     *
     * @param dataRow contains the data input and output values
     * @param result  The result - output neuron values from the forward pass
     */
    ///////////////////////////////////////////////////////////////////////

    public void calculateError(InputDataRecord dataRow, double[] result) {
        // Saves the previous record's gradients as the momentum term before they are overwritten
        // below.
        System.arraycopy(gradients, 0, previousGradients, 0, ann.getnWeights());
        calculateOutputError(ann.getOutputLayer(), dataRow, result);
        // Walks the hidden layers backwards from the one before the output down to index 1,
        // skipping the input layer at 0, because each hidden delta needs the next layer's deltas;
        // with four layers it visits 2 then 1.
        for (int i = ann.getLayers().size() - 2; i > 0; i--) {
            GenericLayer layer = ann.getLayers().get(i);
            calculateHiddenError(layer);
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Process output layer neuron errors and deltas
     */
    /////////////////////////////////////////////////////////////////////////////////////////
    public double calculateOutputError(GenericLayer layer, InputDataRecord dataRow, double[] result) {
        int outputIndex = 0;
        ActivationFunction activation = layer.getActivationFunction();
        int neuronIndex = layer.getLinks().neuronIndex;
        double[] neuronOutput = ann.getNeuronOutput();

        for (int i = 0; i < layer.getnOutputs(); i++) {
            double estimate = neuronOutput[neuronIndex + i];
            double ideal = dataRow.idealValues[i];
            // Error is estimate minus ideal and the delta negates it: estimate 0.8, ideal 1.0 and
            // a derivative of 0.16 give a delta of 0.2 * 0.16 = 0.032, whose positive gradients
            // make adjustWeights raise weights fed by positive inputs.
            double error = (estimate - ideal);

            localError[i] = error;
            // The activation derivative is taken of the neuron's output value, not its weighted
            // sum.
            neuronDelta[neuronIndex + i] = -error * activation.derivative(neuronOutput[neuronIndex + i]);

            // The record keeps this pass's error and estimate for each output; outputIndex always
            // equals i.
            dataRow.errorValues[outputIndex] = error;
            dataRow.outputValues[outputIndex] = estimate;
            ++outputIndex;
        }

        // Output gradients are computed before any hidden layer is processed; the return value is
        // the error function's result for this record.
        calculateGradient(layer);
        return errorFunction.accumulateError(dataRow.outputValues, dataRow.idealValues);
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Process a Hidden Layer
     */
    /////////////////////////////////////////////////////////////////////////////////////////

    private void calculateHiddenError(GenericLayer layer) {
        ActivationFunction activation = layer.getActivationFunction();
        int neuronIndex = layer.getLinks().neuronIndex;
        GenericLayer nextLayer = layer.getLinks().nextLayer;
        int nextLayerNeuronIndex = nextLayer.getLinks().neuronIndex;
        double[] neuronOutputs = ann.getNeuronOutput();
        double[] weights = ann.getWeights();

        for (int i = 0; i < layer.getnOutputs(); i++) {
            double neuronDeltaParts = 0;
            double dA = activation.derivative(neuronOutputs[neuronIndex + i]);
            int nextLayerWeightIndex = nextLayer.getLinks().weightIndex;
            for (int j = 0; j < nextLayer.getnOutputs(); j++) {
                double nDelta = neuronDelta[nextLayerNeuronIndex + j];
                // Each next-layer neuron j stores its weights contiguously, nWeightsPerNeuron
                // apiece, so the weight from neuron i into j is at weightIndex + j *
                // nWeightsPerNeuron + i; with 4 weights per neuron, neuron 1 reads offsets 1, 5, 9
                // and so on.
                double nWeight = weights[nextLayerWeightIndex + i];
                neuronDeltaParts += (nDelta * nWeight);
                nextLayerWeightIndex += nextLayer.getLinks().nWeightsPerNeuron;
            }
            // Delta is the activation derivative times the weighted sum of next-layer deltas;
            // those deltas must already be set, which the backward order in calculateError
            // ensures.
            neuronDelta[neuronIndex + i] = (dA * neuronDeltaParts);
        }
        calculateGradient(layer);
    }


    //////////////////////////////////////////////////
    // Adjust Weights using the Gradients
    // w = w + lr*g + momentum*pg
    /////////////////////////////////////////////////

    private void adjustWeights() {
        double[] weights = ann.getWeights();
        for (int i = 0; i < weights.length; i++) {
            // previousGradients holds the gradients of the previous record, copied in
            // calculateError, or in batched learning the previous epoch's sum.
            double adjustment = (learningRate * gradients[i] + momentum * previousGradients[i]);
            // Adds rather than subtracts because the deltas were built from the negated error, so
            // each gradient already points toward lower error.
            weights[i] = weights[i] + adjustment;
        }
    }


    ///////////////////////////////////////////////////////////////
    // Calculate the Gradients of a layer for the current data row
    //////////////////////////////////////////////////////////////

    private void calculateGradient(GenericLayer layer) {
        // Input neurons have no incoming weights, so there is nothing to compute.
        if (layer.getLayerType() == LayerType.INPUT_LAYER) {
            return;
        }

        int neuronIndex = layer.getLinks().neuronIndex;
        int weightIndex = layer.getLinks().weightIndex;
        GenericLayer previousLayer = layer.getLinks().previousLayer;
        int previousNeuronIndex = previousLayer.getLinks().neuronIndex;
        double[] neuronOutput = ann.getNeuronOutput();
        // Writes gradients in weight storage order: each neuron's input weights, then its bias
        // weight if the layer has one, advancing weightIndex by one per weight.
        for (int i = 0; i < layer.getnOutputs(); i++) {
            for (int j = 0; j < layer.getnInputs(); j++) {
                // Gradient is the feeding neuron's output times this neuron's delta, e.g. 0.5 *
                // 0.032 = 0.016.
                gradients[weightIndex++] = (neuronOutput[previousNeuronIndex + j] * neuronDelta[neuronIndex + i]);
            }
            if (layer.hasBias()) {
                // The bias weight's input is the layer's bias value, so its gradient scales with
                // that value.
                gradients[weightIndex++] = layer.getBias() * neuronDelta[neuronIndex + i];
            }
        }
    }


    /**
     * Logs every neuron's output, sum and delta, then every weight with its gradient, at debug
     * level for the record just processed.
     */
    private void display() {
        double[] neuronOutput = ann.getNeuronOutput();
        double[] neuronSums = ann.getNeuronSums();

        Logger.getLogger().debug("==== BACKPROPAGATION TRAINING PASS =====");
        for (int i = 0; i < neuronOutput.length; i++) {
            Logger.getLogger().debug("Neuron: " + i +
                    ", Output = " + number.format(neuronOutput[i]) +
                    ", SUM = " + number.format(neuronSums[i]) +
                    ", Delta = " + number.format(neuronDelta[i]));
        }

        double[] weights = ann.getWeights();
        for (int i = 0; i < weights.length; i++) {
            Logger.getLogger().debug("Weight " + i + " = " + number.format(weights[i]) +
                    ", gradient = " + number.format(gradients[i]));
        }
    }


}
