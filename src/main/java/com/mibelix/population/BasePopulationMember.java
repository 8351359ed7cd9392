/*
 * Wraps one neural network as a member of an evolving population. It builds or accepts the
 * network, optionally restores or randomizes its weights, and sets up a secondary learning
 * algorithm from the training settings. Evaluator threads call train and then evaluateFitness,
 * which stores the resulting error so getFitness and the population's ranking can read it later.
 * Failures during setup, training and saving are logged rather than thrown, so one bad member does
 * not stop a generation.
 */
package com.mibelix.population;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.data.InputDataCollection;
import com.mibelix.data.InputDataRecord;
import com.mibelix.data.OutputDataRecord;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.NeuralNetworkFactory;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.model.Weights;
import com.mibelix.network.training.LearningAlgorithm;
import com.mibelix.network.training.LearningAlgorithmType;
import com.mibelix.util.Logger;

public class BasePopulationMember implements PopulationMember {
	protected final NetworkContext cm;
	protected final String networkName;
	protected final String id;
	protected NetworkProperties networkConfig = null;
	protected double fitness = 0.0d;
	protected NeuralNetwork ann;
	protected LearningAlgorithm secondaryLearningAlgorithm = null;
	protected boolean isRandomizeWeights = false;
	protected boolean isReadStoredWeights = false;
	protected boolean isInitialized = false;
	protected Statistics statistics = null;

	public BasePopulationMember(
			NetworkContext cm, 
			NetworkProperties networkConfig, 
			boolean isReadStoredWeights,
			boolean isRandomizeWeights) {
		this.cm = cm;
		this.networkConfig = networkConfig;
		this.networkName = networkConfig.getNetworkName();
		// The id joins the network name and the context's next sequence value, e.g. name xor and
		// value 7 give "xor-7".
		this.id = networkConfig.getNetworkName() + "-" + cm.nextSequence();
		this.isReadStoredWeights = isReadStoredWeights;
		this.isRandomizeWeights = isRandomizeWeights;
		// Setup runs eagerly here, so restoring or randomizing the weights happens before the
		// constructor returns.
		initialize();
	}
	
	public BasePopulationMember(
			NetworkContext cm,
			NetworkProperties networkConfig,
			NeuralNetwork ann) {
		this.cm = cm;
		this.networkConfig = networkConfig;
		this.networkName = networkConfig.getNetworkName();
		this.id = networkConfig.getNetworkName() + "-" + cm.nextSequence();
		// Initialization is deferred here: isInitialized stays false, so the first train call runs
		// initialize. That call keeps this network and config, creates the statistics, and, with
		// both weight flags false, neither restores nor randomizes weights.
		this.ann = ann;
	}
	
	public void initialize() {
		if (isInitialized) {
			return;
		}
		// The flag is set before the work, so a member whose setup throws is not set up again on a
		// later call.
		isInitialized = true;
		try {						
			if (networkConfig == null) {
				networkConfig = new NetworkProperties();
				networkConfig.readFromFile(cm.getSystemConfig().getDataPath(), networkName);
			}
			if (statistics == null) {
				statistics = new Statistics();
			}
			if (ann == null) {
				ann = NeuralNetworkFactory.create(networkConfig);
			}
			// Restoring from storage wins over randomizing; randomizing happens only when restore
			// is off or isReadStoredWeights is false.
			if (networkConfig.isRestoreWeights() && isReadStoredWeights) {
				Weights.restore(ann);
			} else if (isRandomizeWeights) {
				Weights.randomize(ann);
			}
			// Without a secondary algorithm the member cannot learn, and train then does nothing.
			if (networkConfig.getTrainingProperties().getSecondaryLearningAlgorithmType() != LearningAlgorithmType.NONE) {
				secondaryLearningAlgorithm = LearningAlgorithmType.create(
						networkConfig.training().getSecondaryLearningAlgorithmType(), 
						networkConfig.training(),
						statistics);
			}			
		} catch (Exception e) {
			Logger.getLogger().error("Unable to process " + networkConfig.getNetworkName(), e);			
		}
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	public OutputDataRecord evaluate(InputDataRecord record) {
		return ann.forwardPass(record);
	}
	
	@Override
	public double evaluateFitness(InputDataCollection dataCollection) {
		// The result is cached in fitness, and getFitness returns 0.0 until this has run once.
		this.fitness = ann.evaluateFitness(
				dataCollection.getInputData(), 
				networkConfig.getTrainingProperties().getErrorFunctionType());
		return this.fitness;
	}
	
	@Override
	public void train(InputDataCollection trainingData) {
		if (!isInitialized) {
			initialize();
		}
		try {
			// Null or empty data, or no secondary algorithm, leave the weights untouched.
			if ((trainingData != null && trainingData.getNofRecords() > 0) && secondaryLearningAlgorithm != null) {
				secondaryLearningAlgorithm.train(ann,trainingData.getInputData());
			}
		} catch(Exception e) {
			Logger.getLogger().error("Unable to train Microbe " + id,e);
		}
	}
	
	@Override
	public void save() {
		try {
			// A member whose network was never built saves nothing.
			if (ann != null) {
				Weights.save(ann);
			}
		} catch(Exception e) {
			Logger.getLogger().error("Unable to save weights.");
		}		
	}
	
	@Override
	public BasePopulationMember clone() {
		return null;
	}
	
	@Override
	public double getFitness() {
		return this.fitness;
	}
	
	@Override
	public NeuralNetwork getAnn() {
		return this.ann;
	}

	public NetworkProperties getNetworkConfig() {
		return networkConfig;
	}	
}
