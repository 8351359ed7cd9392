/*
 * Holds the training settings for a network: the primary and secondary learning algorithms, the
 * error target, early stopping, batching, the error function name, and whether weights are saved
 * and checkpointed. loadFromProperties builds an instance from a Properties map. It reads the
 * shared keys first, then fills only the per-algorithm settings objects that the chosen algorithms
 * need. The five per-algorithm objects are exposed through short accessors and are copied along
 * with everything else by clone, so a copy can be tuned without touching the original.
 */
package com.mibelix.ann.config.types;

import com.mibelix.ann.errors.ErrorFunction;
import com.mibelix.ann.errors.ErrorFunctionFactory;
import com.mibelix.network.training.LearningAlgorithmType;
import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;
import com.mibelix.util.Validate;

import java.util.Properties;

public class TrainingProperties implements Cloneable {

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600,000.
	 */
	public static final long CHECKPOINT_MS = 10 * 60 * 1000; // 10 minutes

	protected static int LOGGING_DISABLED = -1;

	/**
	 * NONE until a constructor, a setter or loadFromProperties picks an algorithm; the secondary
	 * type stays NONE unless it is set directly or read from a file.
	 */
	private LearningAlgorithmType primaryLearningAlgorithmType = LearningAlgorithmType.NONE;
	private LearningAlgorithmType secondaryLearningAlgorithmType = LearningAlgorithmType.NONE;

	/**
	 * Error level the training aims for; stays at 0.01 unless a setter or the file key changes it.
	 */
	private double idealErrorTarget = .01;
	private int stopEarlyIfUnproductive = 0;
	private boolean batchedLearning = false;
	private String errorFunctionType = ErrorFunctionFactory.MSE;
	private boolean saveWeightsOnFinish = true;
	private boolean checkpoint = true;

	private GeneticProperties geneticProperties = new GeneticProperties();
	private BackPropagationProperties bpProperties = new BackPropagationProperties();
	private SimulatedAnnealingProperties saProperties = new SimulatedAnnealingProperties();
	private RpropProperties rpropProperties = new RpropProperties();
	private PsoProperties psoProperties = new PsoProperties();

	public TrainingProperties() {
		super();
	}

	/**
	 * Each single-settings constructor installs the given object and selects the matching primary
	 * algorithm; every other setting, including the secondary algorithm, keeps its default.
	 */
	public TrainingProperties(BackPropagationProperties p) {
		bpProperties = p;
		primaryLearningAlgorithmType = LearningAlgorithmType.BACK_PROPAGATION;
	}

	public TrainingProperties(SimulatedAnnealingProperties p) {
		saProperties = p;
		primaryLearningAlgorithmType = LearningAlgorithmType.SIMULATED_ANNEALING;
	}

	public TrainingProperties(GeneticProperties p) {
		geneticProperties = p;
		primaryLearningAlgorithmType = LearningAlgorithmType.GENETIC;
	}

	public TrainingProperties(RpropProperties p) {
		rpropProperties = p;
		primaryLearningAlgorithmType = LearningAlgorithmType.RPROP;
	}

	/**
	 * Builds settings from a file's properties, with every key falling back to the field's
	 * default. A bad value is logged and rethrown.
	 */
	public static final TrainingProperties loadFromProperties(Properties fileProps) throws Exception {
		// Starts from a default instance so each lookup can pass the current field as its
		// fallback, which leaves the default in place when a key is missing.
		TrainingProperties training = new TrainingProperties();

		try {
			training.saveWeightsOnFinish = PropertiesUtil.getBooleanProperty(fileProps, "network.train.save_training_weights",
					training.saveWeightsOnFinish);
			training.idealErrorTarget = PropertiesUtil.getDoubleProperty(fileProps, "network.train.ideal_error_target", training.idealErrorTarget);
			training.checkpoint = PropertiesUtil.getBooleanProperty(fileProps, "network.train.checkpoint", training.checkpoint);
			training.batchedLearning = PropertiesUtil.getBooleanProperty(fileProps, "network.train.batched_learning", training.batchedLearning);
			training.stopEarlyIfUnproductive = PropertiesUtil.getIntProperty(fileProps, "network.train.stop_early_if_unproductive", training.stopEarlyIfUnproductive);
			// The fallback here is the MSE name itself rather than the field, which holds the same
			// value on a new instance.
			training.errorFunctionType = PropertiesUtil.getProperty(fileProps, "network.train.error_function", ErrorFunctionFactory.MSE);

			// The primary name defaults to the name of NONE, so a file without this key leaves no
			// primary algorithm selected; the secondary name is resolved through lookupSecondary
			// instead of lookup.
			training.primaryLearningAlgorithmType = LearningAlgorithmType.lookup(PropertiesUtil.getProperty(fileProps, "network.train.learning_algorithm", training.primaryLearningAlgorithmType.getName()));
			training.secondaryLearningAlgorithmType = LearningAlgorithmType.lookupSecondary(PropertiesUtil.getProperty(fileProps, "network.train.secondary_learning_algorithm", training.secondaryLearningAlgorithmType.getName()));

			// Both algorithm types must already be resolved here, because they decide which
			// settings groups read the file. Genetic and PSO settings are read only when they are
			// the primary algorithm; SA, BP and RPROP settings are read when either slot selects
			// them. Groups that are not read keep their defaults.
			if (training.getLearningAlgorithmType() == LearningAlgorithmType.GENETIC)
				training.geneticProperties.loadFromProperties(fileProps);

			if (training.getLearningAlgorithmType() == LearningAlgorithmType.PARTICLE_SWARM_OPTIMIZATION)
				training.psoProperties.loadFromProperties(fileProps);

			if (training.getLearningAlgorithmType() == LearningAlgorithmType.SIMULATED_ANNEALING || training.getSecondaryLearningAlgorithmType() == LearningAlgorithmType.SIMULATED_ANNEALING)
				training.saProperties.loadFromProperties(fileProps);

			if (training.getLearningAlgorithmType() == LearningAlgorithmType.BACK_PROPAGATION || training.getSecondaryLearningAlgorithmType() == LearningAlgorithmType.BACK_PROPAGATION)
				training.bpProperties.loadFromProperties(fileProps);

			if (training.getLearningAlgorithmType() == LearningAlgorithmType.RPROP || training.getSecondaryLearningAlgorithmType() == LearningAlgorithmType.RPROP)
				training.rpropProperties.loadFromProperties(fileProps);
		} catch (Exception e) {
			// The bad value is logged here and then rethrown, so the caller never receives a
			// half-filled instance.
			Logger.getLogger().error("Invalid configuration value: " + e.toString());
			throw e;
		}

		return training;
	}

	public LearningAlgorithmType getLearningAlgorithmType() {
		return primaryLearningAlgorithmType;
	}

	public void setLearningAlgorithmType(LearningAlgorithmType learningAlgorithmType) {
		this.primaryLearningAlgorithmType = learningAlgorithmType;
	}

	public double getIdealErrorTarget() {
		return idealErrorTarget;
	}

	public void setIdealErrorTarget(double idealErrorTarget) {
		this.idealErrorTarget = idealErrorTarget;
	}

	public boolean isSaveWeightsOnFinish() {
		return saveWeightsOnFinish;
	}

	public void setSaveWeightsOnFinish(boolean saveWeightsOnFinish) {
		this.saveWeightsOnFinish = saveWeightsOnFinish;
	}

	public boolean isCheckpoint() {
		return checkpoint;
	}

	public void setCheckpoint(boolean checkpoint) {
		this.checkpoint = checkpoint;
	}

	public boolean isBatchedLearning() {
		return batchedLearning;
	}

	public void setBatchedLearning(boolean batchedLearning) {
		this.batchedLearning = batchedLearning;
	}

	/**
	 * The early-termination check interval in epochs; 0, the default, turns it off.
	 */
	public int getStopEarlyIfUnproductive() {
		return stopEarlyIfUnproductive;
	}

	public void setStopEarlyIfUnproductive(int stopEarlyIfUnproductive) {
		this.stopEarlyIfUnproductive = stopEarlyIfUnproductive;
	}

	/**
	 * A blank type name is replaced by MSE and stored back into the field, so later calls to
	 * getErrorFunctionType also return MSE; each call builds a new ErrorFunction with fresh
	 * totals.
	 */
	public ErrorFunction getErrorFunction() {
		if (Validate.isBlank(errorFunctionType))
			errorFunctionType = ErrorFunctionFactory.MSE;

		return ErrorFunctionFactory.create(errorFunctionType);
	}

	public String getErrorFunctionType() {
		return errorFunctionType;
	}

	public void setErrorFunctionType(String errorFunctionType) {
		this.errorFunctionType = errorFunctionType;
	}

	/**
	 * This accessor and the four below return the live settings object, not a copy, so changes
	 * made through them alter this instance.
	 */
	public SimulatedAnnealingProperties sa() {
		return saProperties;
	}

	public BackPropagationProperties bp() {
		return bpProperties;
	}

	public RpropProperties rprop() {
		return rpropProperties;
	}

	public GeneticProperties genetic() {
		return geneticProperties;
	}

	public PsoProperties pso() {
		return psoProperties;
	}

	public LearningAlgorithmType getSecondaryLearningAlgorithmType() {
		return secondaryLearningAlgorithmType;
	}

	public void setSecondaryLearningAlgorithmType(LearningAlgorithmType secondaryLearningAlgorithmType) {
		this.secondaryLearningAlgorithmType = secondaryLearningAlgorithmType;
	}

	/**
	 * The SA, BP, RPROP, genetic and PSO settings objects are copied too, so changing them on the copy
	 * leaves this object's settings as they were.
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, which would leave the five settings objects
			// shared; each non-null one is replaced by its own clone below.
			TrainingProperties x = (TrainingProperties) super.clone();

			if (x.saProperties != null)
				x.saProperties = (SimulatedAnnealingProperties) x.saProperties.clone();

			if (x.bpProperties != null)
				x.bpProperties = (BackPropagationProperties) x.bpProperties.clone();

			if (x.rpropProperties != null)
				x.rpropProperties = (RpropProperties) x.rpropProperties.clone();

			if (x.geneticProperties != null)
				x.geneticProperties = (GeneticProperties) x.geneticProperties.clone();

			if (x.psoProperties != null)
				x.psoProperties = (PsoProperties) x.psoProperties.clone();

			return x;
		} catch (CloneNotSupportedException e) {
			// On failure the error is logged and null is returned, so callers get null rather than
			// an exception.
			Logger.getLogger().error("Unable to clone TrainingProperties");
			return null;
		}
	}
}
