package com.mibelix.network.training;

import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.data.InputDataRecord;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.model.Weights;
import com.mibelix.util.Logger;

import java.util.List;

/**
 * Class provides a simple simulated annealing implementation. It works by
 * repeatedly altering the current set of weights and checking whether the
 * new set outperforms the best one found so far. Better sets are retained;
 * worse sets may still be accepted depending on the acceptance probability
 * at the current temperature.
 * <p>
 * The simulated annealing implementation currently contains two methods for
 * lowering the temperature, geometric and linear. Both derive their decay
 * rate from the start temperature, the stop temperature and the number of
 * temperature cycles. An optional secondary learning algorithm is run after
 * each perturbation.
 */
public class SimulatedAnnealing implements LearningAlgorithm {

  /**
   * The value is compared against tempDecayType; any value other than LINEAR_DECAY behaves as
   * geometric.
   */
  public final static int GEOMETRIC_DECAY = 0;

  public final static int LINEAR_DECAY = 1;

  private final TrainingProperties trainingProperties;

  private final Statistics stats;

  /**
   * The best weights found so far.
   */
  private double[] bestWeights = null;
  private double bestFitness = 0.0;

  /**
   * Denotes the current array. The array being mutated.
   */
  private double[] currentWeights = null;
  private double currentFitness = 0.0;

  /**
   * The current temperature.
   */
  private double temperature = 0.0;

  /**
   * The temperature decay rate.
   */
  private double temperatureDecayRate = 0.0;

  /**
   * The current acceptance probability.
   */
  private double acceptanceProbability = 0.0;

  /**
   * Scales the temperature in the acceptance probability; set to
   * 1 / number of temperature cycles.
   */
  private double ratio = 1.0;

  /**
   * Number of temperature cycles used to derive the decay rate.
   */
  private int nTempCycles = 0;
  private double startTemperature = 0.0;
  private double stopTemperature = 0.0;
  private int maxTemperatureIncreases = 0;
  private int tempDecayType = 0;
  private int nPointsChecked = 0;
  private int nClimbsAccepted = 0;
  private int nBestUpdates = 0;
  private int nCyclesExecuted = 0;

  private LearningAlgorithm secondaryLearning = null;
  private Statistics secondaryStats = null;
  private TrainingProperties secondaryTrainingProperties = null;

  public SimulatedAnnealing(TrainingProperties trainingProperties, Statistics statistics) {
    this.trainingProperties = trainingProperties;
    if (statistics != null)
      this.stats = statistics;
    else
      this.stats = new Statistics();

    createSecondaryLearningAlgorithm(trainingProperties.getSecondaryLearningAlgorithmType());

  }

  public SimulatedAnnealing(TrainingProperties trainingProperties) {
    this.trainingProperties = trainingProperties;
    this.stats = new Statistics();

    createSecondaryLearningAlgorithm(trainingProperties.getSecondaryLearningAlgorithmType());

  }

  /**
   * The method that actually implements the simulated annealing.
   *
   * @param ann              The neural network to train.
   * @param trainingDataList The input to the neural network.
   * @return true if training completed, false if it failed with an exception
   */
  @Override
  public boolean train(NeuralNetwork ann, List<InputDataRecord> trainingDataList) {
    try {
      double neighborFitness = 0.0;

      stats.setStartTime(System.currentTimeMillis());
      stats.setStatus(Statistics.TRAINING);

      // init to normal weights
      currentWeights = Weights.copy(ann);
      currentFitness = ann.evaluateFitness(trainingDataList, trainingProperties.getErrorFunctionType());

      // init to best weights
      bestWeights = Weights.copy(ann);
      bestFitness = currentFitness;

      // config values
      stopTemperature = Math.max(trainingProperties.sa().getStopTemperature(), 1.0);
      startTemperature = Math.max(
              trainingProperties.sa().getStartTemperature(), stopTemperature + 1.0);
      this.temperature = startTemperature;
      nTempCycles = trainingProperties.sa().getnCycles();
      tempDecayType = trainingProperties.sa().getTempDecayType();
      if (nTempCycles <= 0) {
        // Example: a start of 10 and a stop of 1 give 18 cycles, which allows 9 temperature
        // increases.
        nTempCycles = (int) ((startTemperature - stopTemperature) * 2);
      }
      maxTemperatureIncreases = nTempCycles / 2;

      // Derive decay rate and acceptance ratio
      configureTempDecayRate();
      // Dividing by ratio in acceptanceProbability multiplies the temperature by nTempCycles.
      ratio = (1.0 / (nTempCycles));
      int densityAlgorithm = 0;

      // Anneal now ...
      boolean stillHot = true;
      int neighborIteration = 0;
      int lackOfSuccessCount = 0;
      // This count is reset only by a new best result, so it carries across cycles. Example: 20
      // points per cycle gives a limit of 10000 points.
      int lackOfSuccessThreshold = trainingProperties.sa().getPointsPerCycle() * 500;
      long lastCheckPoint = stats.getStartTime();

      int tempPrintThreshold = (int) this.temperature;
      boolean targetReached = false;

      while (stillHot && !targetReached) {
        nCyclesExecuted++;

        if (trainingProperties.sa().isResetToBestEachCycle()) {
          // Restarts each cycle from the best weights rather than from the last accepted weights.
          Weights.replace(ann, bestWeights);
          currentWeights = Weights.copy(ann);
          currentFitness = bestFitness;
        }

        for (neighborIteration = 0; neighborIteration < trainingProperties.sa().getPointsPerCycle(); neighborIteration++) {

          // Set St+1 to be a neighbor of St
          nPointsChecked++;
          perturb(ann, this.temperature, densityAlgorithm);

          // run secondary if applicable
          if (secondaryLearning != null)
            secondaryLearning.train(ann, trainingDataList);

          // process all data with current weights over selected error function
          neighborFitness = ann.evaluateFitness(trainingDataList, trainingProperties.getErrorFunctionType());

          if (neighborFitness < bestFitness) {
            // If the new state, St+1 is better than the best state,
            // record it as both the best and the current state.
            bestWeights = Weights.copy(ann);
            bestFitness = neighborFitness;
            lackOfSuccessCount = 0;
            nBestUpdates++;
            currentWeights = Weights.copy(ann);
            currentFitness = neighborFitness;
            if (neighborFitness < trainingProperties.getIdealErrorTarget()) {
              targetReached = true;
            }
          } else {

            // If the new state, St+1 is NOT better than the best state,
            // Calculate P(St, St+1, T), the probability of moving to St+1.
            // Now select a uniform random number between 0 and 1, if this
            // number is less than p, move to state St+1, otherwise, remain
            // at state St. Do not update the best case - there is no need,
            // since the state has not improved.
            lackOfSuccessCount++;
            double rand = Math.random();
            double prob = acceptanceProbability(currentFitness, neighborFitness);
            if (rand < prob) {
              currentWeights = Weights.copy(ann);
              currentFitness = neighborFitness;
              nClimbsAccepted++;
            } else {
              // On rejection, the network goes back to the last accepted weights.
              Weights.replace(ann, currentWeights);
            }
          }
        }

        // heat up
        if ((bestFitness < currentFitness)
                && (lackOfSuccessCount > lackOfSuccessThreshold)
                && (maxTemperatureIncreases > 0)) {
          heatUpTemperature();
        } else {
          coolDownTemperature();
        }

        // Stop now?
        if (temperature < stopTemperature) {
          stillHot = false;
        }

        if (trainingProperties.sa().getLogTemperatureInterval() > 0) {
          // Example: with a start of 100 and an interval of 10, logging happens when the truncated
          // temperature first drops below 100, then below 90, and so on. The threshold moves only
          // one interval per log.
          if ((int) temperature < tempPrintThreshold) {
            Logger.getLogger().info("Temperature: " + temperature +
                    ", Fitness=" + bestFitness + ", CURRENT=" + currentFitness +
                    ", CLIMB %=" + getClimbsAcceptedPercentage());
            tempPrintThreshold -= trainingProperties.sa().getLogTemperatureInterval();
          }
        }

        stats.setCurrentTemperature(temperature);
        stats.setBestFitness(bestFitness);
        stats.setCurrentTempCycle(this.nCyclesExecuted);
        stats.setClimbPercent(getClimbsAcceptedPercentage());

        // Checkpoint the weights every ten minutes if necessary
        if (trainingProperties.isCheckpoint()) {
          long now = System.currentTimeMillis();
          if (now - lastCheckPoint > TrainingProperties.CHECKPOINT_MS) {
            Weights.save(ann);
            stats.setLastCheckpoint(now);
            lastCheckPoint = now;
          }
        }

      }
      stats.setEndTime(System.currentTimeMillis());
      stats.setStatus(targetReached ? Statistics.TARGET_REACHED : Statistics.COMPLETE );

      // keep the best weights from the entire run
      Weights.replace(ann, bestWeights);

      Logger.getLogger().info("Anneal checked " + nPointsChecked + " points with " +
              nBestUpdates + " 'best'  updates.");

      return true;
    } catch (Exception e) {
      Logger.getLogger().error("Unable to complete training.", e);
    }
    return false;
  }

  /*
   * Calculate the acceptance probability.
   */
  private double acceptanceProbability(
          double currentFitness,
          double neighborFitness) {

    // figure out how much the fitness has changed, positive is
    // the direction we wish to go.
    double energyDelta = currentFitness - neighborFitness;

    // Scale the fitness change by the ratio and the current temperature.
    double probability = Math.exp(energyDelta / (ratio * temperature));
    if (!trainingProperties.sa().isClimbEncouraged()) {
      // The logistic form p/(1+p) keeps the value below 1 and gives 0.5 when the fitness is
      // unchanged. Example: 0.990 becomes about 0.4975.
      probability = 1.0 / (1.0 + (1.0 / probability));
    }
    acceptanceProbability = probability;
    return probability;
  }

  /**
   * Heat up the temperature. This function is called when code detects that
   * the optimizer appears stuck in a local minimum.
   */
  private void heatUpTemperature() {
    // increase the temperature
    if (this.tempDecayType == SimulatedAnnealing.LINEAR_DECAY) {
      // linear decay
      temperature += temperatureDecayRate;
    } else {
      // geometric decay
      temperature /= temperatureDecayRate;
    }

    // apply max temp if needed
    if (temperature > startTemperature) {
      temperature = startTemperature;
    }

    maxTemperatureIncreases--;

  }

  /**
   * Cool down the temperature.
   */
  private void coolDownTemperature() {

    if (tempDecayType == SimulatedAnnealing.LINEAR_DECAY) {
      // linear decay
      temperature -= temperatureDecayRate;
    } else {
      // geometric decay
      temperature *= temperatureDecayRate;
    }
  }

  /**
   * Perturbs the network weights. All weights are shifted by one random
   * amount scaled by the current temperature; weights that become too small
   * or too large are replaced by a random value.
   */
  public void perturb(
          NeuralNetwork ann,
          double temperature,
          int densityAlgorithm) {

      // Slow down near the end
      double factor = (temperature / startTemperature);
      // A single shift, drawn from (-0.5, 0.5] and scaled by T/start, is applied to every weight.
      // Example: with a start of 100 and T of 1, the shift stays within about ±0.005.
      double delta = (0.5 - Math.random()) * factor;

      double[] weights = ann.getWeights();
      for (int j = 0; j < weights.length; j++) {
        double candidate = weights[j] + delta;

        // Very small or very large weights are set anew.
        double abs = Math.abs(candidate);
        // A replacement weight comes from Math.random(), so it lies in [0, 1).
        if ((abs < 1.e-5) || (abs > 10.0)) {
          weights[j] = Math.random();
        } else {
          weights[j] = candidate;
        }
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public double getError() {
    return 0.0;
  }

  private void configureTempDecayRate() {
    if (tempDecayType != SimulatedAnnealing.LINEAR_DECAY) {
      // The rate is (stop/start)^(1/(n-1)), so n-1 cool-downs reach the stop temperature. Example:
      // a start of 100, a stop of 1 and n of 3 give 0.1, that is 100, 10, 1.
      temperatureDecayRate =
              Math.exp(Math.log(stopTemperature / startTemperature)
                      / (nTempCycles - 1));
    } else {
      // Example: a start of 100, a stop of 1 and n of 3 give a step of 33.
      temperatureDecayRate = (startTemperature - stopTemperature) / (nTempCycles);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Statistics getStats() {
    return stats;
  }

  public double getAcceptanceProbability() {
    return acceptanceProbability;
  }

  /**
   * @return The percentage of checked points accepted as uphill moves.
   */
  public double getClimbsAcceptedPercentage() {
    if (nPointsChecked == 0) {
      return 0.0;
    } else {
      // Counts every accepted non-best move, including ones that improve on the current weights,
      // as a percentage of all points checked.
      return (((double) nClimbsAccepted / nPointsChecked) * 100.0);
    }
  }

  /**
   * Based on passed properties, creates secondary learning algorithm object
   * @param type the secondary learning algorithm type; null or NONE creates none
   */
  private void createSecondaryLearningAlgorithm(LearningAlgorithmType type) {
    if (type == null || type == LearningAlgorithmType.NONE)
      return;

    secondaryStats = new Statistics();
    secondaryTrainingProperties = (TrainingProperties) trainingProperties.clone();
    Logger.getLogger().info(" Secondary Properties: " + (secondaryTrainingProperties == null));

    // The secondary learner works on a clone of the properties with checkpointing and saving on
    // finish turned off, so its inner runs never save weights.
    secondaryTrainingProperties.setCheckpoint(false);
    secondaryTrainingProperties.setSaveWeightsOnFinish(false);
    secondaryLearning = LearningAlgorithmType.create(type, secondaryTrainingProperties, secondaryStats);
  }

}
