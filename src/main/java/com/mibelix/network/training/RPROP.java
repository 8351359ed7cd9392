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

/*
 * Resilient Back Propagation Learning Algorithm (RPROP).
 * Supports a classic mode and a turbo mode for the weight updates.
 */
public class RPROP implements LearningAlgorithm {

  /**
   * Floor for the update factor; adjustUpdateFactor never lowers a factor below this, so a weight
   * keeps moving however often its gradient flips.
   */
  private final double DELTA_MINIMUM = 1e-6;

  /**
   * Gradient products within plus or minus 1e-16 count as having no sign, so the weight takes the
   * third branch of the update instead of the grow or shrink branch.
   */
  private final double ZERO_TOLERANCE = (1e-16);

  private final DecimalFormat number = new DecimalFormat("##0.00000");

  private TrainingProperties trainingProperties;

  private Statistics stats;

  private double initialStepValue = 0.1;

  private double maxStepValue = 50.0;

  private double etaPlus = 1.2; // Increase factor. Must be > 1.

  private double etaMinus = 0.5; // Decrease factor. Must be < 1.

  private int mode = 0;

  private double previousGlobalError = Double.MAX_VALUE;

  private ErrorFunction errorFunction = null;

  private double[] localError; // Error term of each output neuron

  private double[] neuronDelta; // Local error term (delta) of each neuron

  // Gradient information
  private double[] gradients;

  private double[] previousGradients;

  // Sum of the epoch's gradients, and the previous epoch's sum, in batched learning
  private double[] batchGradients;

  private double[] previousBatchGradients;

  // Update Values, also called ("Deltas" in the paper).
  // They represent the size of weight adjustment amounts 
  // for each weight.
  private double[] currentUpdateFactor;

  // The weight change applied in the current training pass.
  private double[] currentWeightChange;

  private double[] previousWeightChange;

  private double[] previousWeights;

  private double[] previousFactors;

  private NeuralNetwork ann;

  private int epochLimit;

  /**
   * Creates the RPROP learner from the RPROP section of the training properties.
   * A new Statistics object is used when none is supplied.
   */
  public RPROP(TrainingProperties trainingProperties, Statistics stats) {
    this.trainingProperties = trainingProperties;
    if (stats != null)
      this.stats = stats;
    else
      this.stats = new Statistics();

    // Every weight starts with this update factor, and maxStepValue caps any factor that grows.
    initialStepValue = trainingProperties.rprop().getInitialStepValue();
    maxStepValue = trainingProperties.rprop().getMaxStep();
    epochLimit = trainingProperties.rprop().getnEpochsLimit();
    // 0 selects the classic update and 1 the turbo update; any other value leaves the weights
    // unchanged in adjustWeights.
    mode = trainingProperties.rprop().getMode();

  }

  /*
   * Initializes all variables associated with this learning algorithm.
   * Special care must be taken to size the arrays appropriately.
   */
  private void initialize(NeuralNetwork ann) {
    this.ann = ann;
    // Early termination starts afresh with each call.
    previousGlobalError = Double.MAX_VALUE;
    localError = new double[ann.getnOutputs()];
    neuronDelta = new double[ann.getTotalNeurons()];
    gradients = new double[ann.getnWeights()];
    previousGradients = new double[ann.getnWeights()];
    currentUpdateFactor = new double[ann.getnWeights()];
    currentWeightChange = new double[ann.getnWeights()];
    previousWeightChange = new double[ann.getnWeights()];
    previousWeights = new double[ann.getnWeights()];
    previousFactors = new double[ann.getnWeights()];
    batchGradients = new double[ann.getnWeights()];
    previousBatchGradients = new double[ann.getnWeights()];
    // Gradients start at zero, so for the first record every gradient product is 0 and no update
    // factor is scaled. The weight changes start at initialStepValue, so a sign flip on the second
    // record reverts a step of that size.
    for (int i = 0; i < ann.getnWeights(); i++) {
      currentUpdateFactor[i] = initialStepValue;
      currentWeightChange[i] = initialStepValue;
      previousWeightChange[i] = initialStepValue;
      gradients[i] = 0.0;
      previousGradients[i] = 0.0;
      previousWeights[i] = 0.0;
      previousFactors[i] = 0.0;

    }
  }

  @Override
  public boolean train(NeuralNetwork ann, List<InputDataRecord> trainingDataList) {
    try {
      initialize(ann);
      // An error function set through setErrorFunction is kept; the one from the properties is
      // used only when none was set.
      if (this.errorFunction == null)
        this.errorFunction = trainingProperties.getErrorFunction();

      stats.setStartTime(System.currentTimeMillis());
      stats.setStatus(Statistics.TRAINING);

      long lastCheckPoint = stats.getStartTime();
      boolean iterationsComplete = false;
      int epochIndex = 0;
      boolean idealReached = false;
      while (!iterationsComplete && !idealReached) {
        // The stop checks run before an epoch starts, so early termination looks at the error of
        // the last completed epoch. An epochLimit of 0 or less runs no epochs and still returns
        // true.
        if (epochIndex >= epochLimit)
          iterationsComplete = true;
        else if (timeForEarlyTermination(epochIndex)) {
          iterationsComplete = true;
          stats.incrementEarlyTermination();
        } else {
          // Example: with a record-logging interval of 10, every record is displayed in epochs 10,
          // 20 and so on.
          epochIndex++;

          // Run individual data record inputs to the network...
          boolean verboseLogging = (trainingProperties.rprop().getLogAllDataRecordEstimatesInterval() > 0) &&
              ((epochIndex % trainingProperties.rprop().getLogAllDataRecordEstimatesInterval()) == 0);

          // The epoch error is accumulated record by record in calculateOutputError, so it must be
          // cleared before the first record of each epoch.
          errorFunction.reset();
          for (InputDataRecord data : trainingDataList) {
            double[] result = ann.forwardPass(data.inputValues);
            calculateError(data, result);

            // If batching is desired, accumulate values,
            // Otherwise just adjust the weights right away.
            if (!trainingProperties.isBatchedLearning())
              adjustWeights();
            else
              for (int i = 0; i < gradients.length; i++)
                batchGradients[i] += gradients[i];

            if (Logger.debug || verboseLogging)
              display();
          }

          // In batched learning the weights move once per epoch, by the summed gradients, whose
          // signs are compared with the previous epoch's sum.
          if (trainingProperties.isBatchedLearning()) {
            System.arraycopy(batchGradients, 0, gradients, 0, gradients.length);
            System.arraycopy(previousBatchGradients, 0, previousGradients, 0, gradients.length);
            adjustWeights();
            System.arraycopy(gradients, 0, previousBatchGradients, 0, gradients.length);
            Arrays.fill(batchGradients, 0.0);
          }

          // Updates the training statistics with latest information
          stats.setCurrentEpoch(epochIndex);
          // This stores the latest epoch error, not the lowest one seen so far.
          stats.setBestFitness(getError());

          // Check to see if ideal threshold value has been achieved.
          if (errorFunction.getEpochError() < this.trainingProperties.getIdealErrorTarget()) {
            Logger.getLogger().info("======================================================================");
            Logger.getLogger().info("Training stopped - overall error ideal reached. Error= "
                    + number.format(errorFunction.getEpochError()) +
                    "; Ideal=" + this.trainingProperties.getIdealErrorTarget());
            idealReached = true;
          } else {

            // Log the global error if necessary
            if ((trainingProperties.rprop().getLogEpochGlobalErrorInterval() > 0) &&
                    ((epochIndex % trainingProperties.rprop().getLogEpochGlobalErrorInterval()) == 0)) {
              Logger.getLogger().info("");
              Logger.getLogger().info("======================================================================");
              Logger.getLogger().info("Training Epoch: " + epochIndex + ", Epoch Error="
                      + number.format(errorFunction.getEpochError()));
              Logger.getLogger().info("");
            }

            // Checkpoint the weights every ten minutes if necessary
            if (trainingProperties.isCheckpoint()) {
              long now = System.currentTimeMillis();
              // The ten minutes are counted from the training start or from the last save.
              // No save is made in the epoch that reaches the ideal error.
              if (now - lastCheckPoint > TrainingProperties.CHECKPOINT_MS) {
                Weights.save(ann);
                stats.setLastCheckpoint(now);
                lastCheckPoint = now;
              }
            }
          }
        }
      }
      stats.setEndTime(System.currentTimeMillis());
      stats.setStatus(idealReached ? Statistics.TARGET_REACHED : Statistics.COMPLETE);
      // Both hitting the epoch limit and reaching the ideal error return true; only an exception
      // returns false.
      return true;
    } catch (Exception e) {
      Logger.getLogger().error(e.toString(), e);
      stats.setStatus(Statistics.ERROR);
    }
    return false;
  }

  @Override
  public Statistics getStats() {
    return stats;
  }

  private boolean timeForEarlyTermination(int epochIndex) {
    // The returned int is used as the check interval in epochs; zero or less disables early
    // termination.
    int stopCheckInterval = trainingProperties.getStopEarlyIfUnproductive();
    if (stopCheckInterval <= 0)
      return false;
    double currentGlobalError = errorFunction.getEpochError();
    // Example: with an interval of 5, the check runs at epoch 0, 5, 10 and so on. Because
    // previousGlobalError starts at Double.MAX_VALUE, the first check only records the error.
    // Training stops when the error has not fallen by more than 1e-4 since the last check, for
    // example 0.25000 followed by 0.24995.
    if ((epochIndex % stopCheckInterval) == 0) {
      if (previousGlobalError < currentGlobalError + 1e-4)
        return true;
      else
        previousGlobalError = currentGlobalError;
    }
    return false;
  }

  @Override
  public double getError() {
    return errorFunction.getEpochError();
  }

  public ErrorFunction getErrorFunction() {
    return errorFunction;
  }

  public void setErrorFunction(ErrorFunction errorFunction) {
    this.errorFunction = errorFunction;
  }

  /*
   * Steps executed during each training step.
   * 1. Calculate Output Layer local error
   * 2. Propagate local errors/gradients back through the network
   */
  public void calculateError(InputDataRecord dataRow, double[] result) {

    // Save a copy of gradients, weight changes, weights and update factors for later.
    System.arraycopy(gradients, 0, previousGradients, 0, ann.getnWeights());
    // These snapshots must be taken before the gradients are recomputed below. They give the
    // update step the gradient of the previous record for its sign comparison, and the weight
    // change that a sign flip reverts.
    System.arraycopy(currentWeightChange, 0, previousWeightChange, 0, ann.getnWeights());
    System.arraycopy(ann.getWeights(), 0, previousWeights, 0, ann.getnWeights());
    System.arraycopy(currentUpdateFactor, 0, previousFactors, 0, ann.getnWeights());

    // Update output neuron error terms
    calculateOutputError(ann.getOutputLayer(), dataRow, result);

    // Propagate error values backward through the network
    for (int i = ann.getLayers().size() - 2; i > 0; i--) {
      GenericLayer layer = ann.getLayers().get(i);
      calculateHiddenError(layer);
    }
  }

  /*
   * Calculate the error values for the output layer.
   * These are used to calculate hidden layer errors.
   * 
   * Formula applies activation function derivative fa' to
   * the neuron output to get "u'", and then calculates local error
   * term for neuron X of layer I as follows:
   * 
   * deltaL(i, x) = -((sensedOutput(i,x) - desiredOutput(i,x))*u'(x, i))
   */
  public double calculateOutputError(
          GenericLayer layer,
          InputDataRecord dataRow,
          double[] result) {
    int outputIndex = 0;
    ActivationFunction activation = layer.getActivationFunction();
    int neuronIndex = layer.getLinks().neuronIndex;
    double[] neuronOutput = ann.getNeuronOutput();

    for (int i = 0; i < layer.getnOutputs(); i++) {
      double estimate = neuronOutput[neuronIndex + i];
      double ideal = dataRow.idealValues[i];
      double error = estimate - ideal;

      // Error is estimate minus ideal. dataRow.idealValues must hold at least getnOutputs values.
      this.localError[i] = error;
      this.neuronDelta[neuronIndex + i] =
              -error * activation.derivative(
                      neuronOutput[neuronIndex + i]);
      // The record is modified: its errorValues and outputValues receive this pass's results.
      dataRow.errorValues[outputIndex] = error;
      dataRow.outputValues[outputIndex] = estimate;
      outputIndex++;
    }

    calculateGradient(layer);
    // Returns the error function's result for this record, using the values just written into the
    // record.
    return errorFunction.accumulateError(dataRow.outputValues, dataRow.idealValues);
  }

  /*
   * Calculate error values for the hidden layers, 
   * propagating errors backward from the output layers,
   * and performing calculations on the local error gradient 
   * information out from each neuron of the current layer.
   */
  private void calculateHiddenError(GenericLayer layer) {
    ActivationFunction activation = layer.getActivationFunction();
    int neuronIndex = layer.getLinks().neuronIndex;
    GenericLayer nextLayer = layer.getLinks().nextLayer;

    int nextLayerNeuronIndex = nextLayer.getLinks().neuronIndex;
    double[] neuronOutputs = ann.getNeuronOutput();
    double[] weights = ann.getWeights();

    for (int i = 0; i < layer.getnOutputs(); i++) {
      double neuronDeltaParts = 0.0;
      double dA = activation.derivative(neuronOutputs[neuronIndex + i]);

      // Sum out the weight/local error gradients of all neurons 
      // in the next layer out from this layer neuron for back propagation
      // purposes.
      int nextLayerWeightIndex = nextLayer.getLinks().weightIndex;
      for (int j = 0; j < nextLayer.getnOutputs(); j++) {
        double nDelta = neuronDelta[nextLayerNeuronIndex + j];
        double nWeight = weights[nextLayerWeightIndex + i];
        neuronDeltaParts += (nDelta * nWeight);
        nextLayerWeightIndex += nextLayer.getLinks().nWeightsPerNeuron;
      }

      // The upcoming calculateGradient call uses these deltas
      // to compute the gradients for the current layer.
      neuronDelta[neuronIndex + i] = dA * neuronDeltaParts;
    }

    calculateGradient(layer);
  }

  /*
   * Updates the gradients based on the newly calculated Delta values (local error terms)
   * and the sensed neuron outputs of the previous layer.
   */
  private void calculateGradient(GenericLayer layer) {

    // The input layer has no incoming weights, so it has no gradients.
    if (layer.getLayerType() == LayerType.INPUT_LAYER)
      return; // Gradients are only for layer output weights, which does not include the input layer.

    int neuronIndex = layer.getLinks().neuronIndex;
    int weightIndex = layer.getLinks().weightIndex;
    GenericLayer previousLayer = layer.getLinks().previousLayer;
    int previousNeuronIndex = previousLayer.getLinks().neuronIndex;
    double[] neuronOutput = ann.getNeuronOutput();

    // The gradient layout matches the weight layout: each neuron's nInputs weights, followed by
    // its bias weight when the layer has one.
    for (int i = 0; i < layer.getnOutputs(); i++) {// Each neuron
      for (int j = 0; j < layer.getnInputs(); j++) { // Each weight in a neuron
        gradients[weightIndex++] =
                neuronOutput[previousNeuronIndex + j] *
                        neuronDelta[neuronIndex + i];
      }

      // Bias weight is after all of the node weights, and is above
      // and beyond, the layer's declared inputs.
      if (layer.hasBias())
        gradients[weightIndex++] =
                layer.getBias() *
                        neuronDelta[neuronIndex + i];
    }

  }

  private void display() {
    double[] neuronOutput = ann.getNeuronOutput();
    double[] neuronSums = ann.getNeuronSums();
    Logger.getLogger().debug("==== RPROP TRAINING PASS =====");
    for (int i = 0; i < neuronOutput.length; i++) {
      Logger.getLogger().debug("Neuron: " + i + ",\tOutput = " + number.format(neuronOutput[i]) +
              ",\tSUM = " + number.format(neuronSums[i]) +
              ",\tDelta = " + number.format(neuronDelta[i]));
    }

    double[] weights = ann.getWeights();

    for (int i = 0; i < weights.length; i++) {
      Logger.getLogger().debug(
              "Weight " + i + " = " + number.format(weights[i]) +
                      "/" + number.format(this.previousWeights[i]) +
                      ",\tupdateFactor = " +
                      number.format(currentUpdateFactor[i]) + "/" +
                      number.format(this.previousFactors[i]) +
                      ",\tweightChange = " +
                      number.format(currentWeightChange[i]) + "/" +
                      number.format(previousWeightChange[i]) +
                      ",\tgradient = " +
                      number.format(gradients[i]) + "/" +
                      number.format(previousGradients[i]));
    }
  }

  private int signChange(double x) {
    if (x > ZERO_TOLERANCE)
      return 1;
    else if (x < (-ZERO_TOLERANCE))
      return -1;
    else
      return 0;
  }

  // All adjustments to the Update Value must honor the
  // limits defined by the algorithm ...
  private double adjustUpdateFactor(int c, double factor) {
    // With no sign information, the factor is returned unchanged and is not clamped.
    if (c == 0)
      return factor;

    // Example: 0.1 grows to 0.12 when the sign holds, 45 grows to 54 and is clamped to
    // maxStepValue of 50, and repeated halving from 0.1 stops at 1e-6.
    double newFactor = factor;
    if (c > 0)
      newFactor = etaPlus * factor;
    else if (c < 0)
      newFactor = etaMinus * factor;

    if (newFactor < DELTA_MINIMUM)
      return DELTA_MINIMUM;
    if (newFactor > maxStepValue)
      return maxStepValue;

    return newFactor;
  }

  private void adjustWeights() {
    switch (mode) {
      case 0:
        adjustWeightsClassic();
        break;
      case 1:
        adjustWeightsTurbo();
        break;
    }
  }

  /* Classic RPROP weight update. */
  private void adjustWeightsClassic() {

    double[] weights = ann.getWeights();

    for (int i = 0; i < weights.length; i++) {
      int c = signChange(gradients[i] * previousGradients[i]);

      // Adapts the Update Factor depending on whether the Gradient has changed direction.
      currentUpdateFactor[i] = adjustUpdateFactor(c, currentUpdateFactor[i]);

      if (c > 0) {// Gradient for weight did not change sign ...
        // Step with the sign of the stored gradient (-dE/dw) by the update factor
        currentWeightChange[i] = Math.signum(gradients[i]) * currentUpdateFactor[i];
        weights[i] += currentWeightChange[i];
      } else if (c < 0) {// Signs of the gradients have changed
        // Revert the previous weight change
        currentWeightChange[i] = -previousWeightChange[i];
        weights[i] += currentWeightChange[i];
        gradients[i] = 0;
      } else {
        currentWeightChange[i] = Math.signum(gradients[i]) * currentUpdateFactor[i];
        weights[i] += currentWeightChange[i];
      }
    }
  }

  /* Turbo variant: weight changes scale with the gradient itself. */
  private void adjustWeightsTurbo() {
    double[] weights = ann.getWeights();

    for (int i = 0; i < weights.length; i++) {
      int c = signChange(gradients[i] * previousGradients[i]);
      currentUpdateFactor[i] = adjustUpdateFactor(c, currentUpdateFactor[i]);

      if (c > 0) {// Gradient for weight did not change sign ...

        // Step by the gradient scaled with the update factor
        currentWeightChange[i] = gradients[i] * currentUpdateFactor[i];
        weights[i] += currentWeightChange[i];
      } else if (c < 0) {// Signs of the gradients have changed

        // The new change is the mean of the gradient and the previous change. The update factor is
        // shrunk but does not enter this step.
        currentWeightChange[i] = (gradients[i] + previousWeightChange[i]) / 2;
        weights[i] += currentWeightChange[i];
        gradients[i] = 0;
      } else {// No sign information for this gradient ...
        // Step by the gradient itself
        currentWeightChange[i] = gradients[i];
        weights[i] += currentWeightChange[i];
      }
    }
  }

}
