/*
 * Trains a network's weights with a genetic algorithm. execute builds a Population and fills it
 * through initializePopulation. It then loops over generations: from the second generation on,
 * rePopulate breeds a new member list from the ranked current one, pop.oneGeneration runs, and the
 * best fitness is copied into Statistics. The loop stops at the configured generation limit or
 * once errorTargetReached reports the ideal error target. saveDNA writes the best weights found so
 * far on timed checkpoints and, optionally, at the end. The pop field is state shared between
 * methods and is set by execute, so rePopulate and initializePopulation need it in place before
 * they are called.
 */
package com.mibelix.population.genetic;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.ann.config.types.GeneticProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.data.InputDataCollection;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.model.Weights;
import com.mibelix.population.Population;
import com.mibelix.population.PopulationMember;
import com.mibelix.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GeneticController {

	final DecimalFormat number = new DecimalFormat("##0.00000");
	private final NetworkContext cm;
	private NetworkProperties netConfig = null;
	private Population pop = null;
	private int optimalPopulationSize;
	/**
	 * The leader count and mutation percentage start with these defaults, but execute overwrites
	 * both from GeneticProperties before the first rePopulate call.
	 */
	private int nRepopulationLeaders = 10;
	private double mutationRatePercent = 5;
	/**
	 * Selects the breeding routine in rePopulate: 1 is the herd strategy, 2 is the growth
	 * strategy, and any other value keeps the ranked list unchanged.
	 */
	private int repopulationStrategy = 1;
	private GeneticProperties geneticProperties = null;

	public GeneticController(NetworkContext cm, NetworkProperties networkConfig) {
		super();
		this.cm = cm;
		this.netConfig = networkConfig;
		geneticProperties = netConfig.training().genetic();
	}

	public void execute(InputDataCollection trainingData, Statistics stats)
			throws Exception {

		String status = "Initializing";
		stats.setStatus(status);

		Logger.getLogger().info(status + " " + netConfig.getNetworkName());

		double idealFitnessTarget = netConfig.training()
				.getIdealErrorTarget();

		Logger.getLogger().info(
				"Population: " + geneticProperties.getPopulationSize());
		Logger.getLogger().info(
				"Population Leaders: " + geneticProperties.getnPopulationLeaders());
		Logger.getLogger().info(
				"Generations Limit: " + geneticProperties.getnGenerations());
		Logger.getLogger().info("Data Events: " +trainingData.getNofRecords());

		// Kept so rePopulate can cut the bred list back down to the configured size, since both
		// strategies can return more members than that.
		optimalPopulationSize = geneticProperties.getPopulationSize();

		stats.setStartTime(System.currentTimeMillis());
		stats.setStatus(Statistics.TRAINING);
		// ----------------------
		pop = new Population(trainingData, geneticProperties.getPopulationSize(),geneticProperties.getnThreads(), 
				netConfig);

		nRepopulationLeaders = geneticProperties.getnPopulationLeaders();
		mutationRatePercent = geneticProperties.getMutateRatePercent();

		// Must come after the Population is built, because initializePopulation stores its member
		// list into pop.
		initializePopulation(geneticProperties.getPopulationSize());

		int currentGeneration = 0;
		long lastCheckPoint = System.currentTimeMillis();
		// Starts at 0, so the first timed checkpoint is written unless the best fitness is exactly
		// 0.
		double lastCheckpointFitness =0;
		// ----------------------

		boolean isFitnessTargetReached = false;
		GENERATIONS: for (; currentGeneration < geneticProperties.getnGenerations()
				&& !isFitnessTargetReached;) {

			currentGeneration++;
			// Re population each pass
			if (currentGeneration > 1) {
				// Generation 1 evaluates the initial members as they were created; from generation
				// 2 on, the previous generation is ranked and bred before oneGeneration runs.
				rePopulate();
			}

			pop.oneGeneration(currentGeneration);

			stats.setBestFitness(pop.getBestFitnessSoFar());
			stats.setCurrentGeneration(currentGeneration);

			// Save if better
			if (geneticProperties.isDNACheckPointEnabled()) {
				long now = System.currentTimeMillis();
				// A checkpoint is written only when three conditions hold: CHECKPOINT_MS has
				// passed since the last one, the run is past generation 1, and the best fitness
				// has changed since the last save. A stalled run therefore does not rewrite the
				// same weights.
				if ((now - lastCheckPoint) > TrainingProperties.CHECKPOINT_MS) {
					if (currentGeneration > 1) {
						if (lastCheckpointFitness != pop.getBestFitnessSoFar()) {
							saveDNA();
							stats.setLastCheckpoint(now);
							lastCheckPoint = now;
							lastCheckpointFitness=pop.getBestFitnessSoFar();
						}
					}
				}
			}

			if (geneticProperties.getLogGenerationInterval() > 0) {
				// With an interval of 50, progress is logged at generations 50, 100, 150 and so
				// on. An interval of 0 or less disables logging and also avoids a modulo by zero.
				if ((currentGeneration % geneticProperties
						.getLogGenerationInterval()) == 0) {
					logProgress(currentGeneration, pop);
				}
			}

			// Checked after the periodic log, so the generation that reaches the target is counted
			// in currentGeneration and is logged once more after the loop.
			isFitnessTargetReached = pop.errorTargetReached(idealFitnessTarget);

			if (isFitnessTargetReached) {
				break GENERATIONS;
			}

		}

		if (netConfig.getTrainingProperties().isSaveWeightsOnFinish()) {
			saveDNA();
		}
		// Completed
		stats.setEndTime(System.currentTimeMillis());

		if (isFitnessTargetReached) {
			Logger.getLogger().info("Error Target Reached");
			logProgress(currentGeneration, pop);
			stats.setStatus(Statistics.TARGET_REACHED);
		} else {
			stats.setStatus(Statistics.COMPLETE);
		}

		Logger.getLogger().info(
				"Genetic Analysis run complete after " + currentGeneration
						+ " generations.");
		// Reached on every normal exit from the loop; an exception thrown earlier leaves execute
		// without reaching this call.
		pop.terminate();

	}

	public void saveDNA() {
		// Returns silently when execute has not yet built the population or no best weights exist.
		// Any save failure is logged rather than rethrown, so a checkpoint error does not stop
		// training.
		try {

			if (pop == null) {
				return;
			}

			double[] weights = pop.getBestDNASoFar();

			if (weights == null) {
				return;
			}

			Weights.save(netConfig.getNetworkName(), weights);

		} catch (Exception e) {
			Logger.getLogger().error("Unable to save weights. ");
		}

	}

	/**
	 * Values are formatted to five decimals by the number field; for example, 0.0123456 prints as
	 * 0.01235.
	 */
	final void logProgress(int gen, Population pop) {

		Logger.getLogger().info(
				"Population Fitness Performance GEN("
						+ gen
						+ ") BEST("
						+ number.format(pop
								.getBestFitnessSoFar())
						+ " @ "
						+ pop.getBestGeneration()

						+ ") AVG("
						+ number
								.format(pop.getPopulationErrorAvg())
						+ ") MIN("
						+ number
								.format(pop
										.getPopulationErrorMin())
						+ ") MAX("
						+ number
								.format(pop
										.getPopulationErrorMax())
						+ ")");

	}

	public final void rePopulate() {

		// An empty population is left as it is, which also keeps the strategies from indexing into
		// an empty list.
		if (pop.getPopulationList().size() == 0) {
			return;
		}

		// Both strategies take their leaders from the front of this list.
		List<PopulationMember> rankedList = pop
				.rankPopulationMembers(pop.getPopulationList());

		switch (repopulationStrategy) {
		case 1:
			rankedList = rePopulateHerdStrategy(rankedList);
			break;
		case 2:
			rankedList = rePopulateGrowthStrategy(rankedList);
			break;
		default:
			break;
		}

		// subList keeps the first optimalPopulationSize entries, which are the leaders and
		// children that were added earliest.
		if (rankedList.size() > optimalPopulationSize) {
			pop.setPopulationList(rankedList.subList(0, optimalPopulationSize));
		} else {
			pop.setPopulationList(rankedList);
		}

	}

	/**
	 * Elitist strategy: the ranked list is split into one herd per leader and
	 * each leader breeds with the members of its own herd.
	 */
	private final List<PopulationMember> rePopulateHerdStrategy(
			List<PopulationMember> rankedList) {

		// Allocate room for new herd
		List<PopulationMember> newPopulationList = new ArrayList<PopulationMember>(
				(rankedList.size() * nRepopulationLeaders));

		// The groups of leaders defined here.
		List<PopulationMember> leaderPopulationList = new ArrayList<PopulationMember>(nRepopulationLeaders);

		// Requires at least nRepopulationLeaders ranked members; with fewer, get throws
		// IndexOutOfBoundsException.
		for (int x = 0; x < nRepopulationLeaders; x++) {
			leaderPopulationList.add(rankedList.get(x));
		}

		// get size of sub list
		int herdSize = rankedList.size() / nRepopulationLeaders;

		// With 100 ranked members and 10 leaders, herdSize is 10. Leader 0 breeds with indexes 1
		// to 9, giving 9 children, and leaders 1 to 9 each breed with their 10 herd members. That
		// makes 10 leaders plus 99 children, 109 in all, which rePopulate trims to 100. Integer
		// division drops the remainder, so with 105 members indexes 100 to 104 are never partners.
		for (int i = 0; i < leaderPopulationList.size(); i++) {
			// Reads the leader from rankedList at the same index it was copied from, so this is
			// the same member as leaderPopulationList.get(i).
			Microbe leader = (Microbe) rankedList.get(i);
			newPopulationList.add(leader);

			// Each leader in its herd team
			// look just threw the sub list points
			int indexStart = (i * herdSize);
			int indexStop = indexStart + herdSize;

			// breed the leader with each member in the herd.
			// gene pool flow is a filter system not a re introduction of self.
			for (int j = indexStart; j < indexStop; j++) {

				// Prevents a leader breeding with itself. That case arises only when the leader's
				// own index falls inside its herd, as it always does for leader 0, and for every
				// leader when herdSize is 1.
				if (i == j) {
					continue;
				}

				Microbe partner = (Microbe) rankedList.get(j);

				Microbe child = leader.reproduce(partner);

				// With mutationRatePercent 5, the child mutates when Math.random() falls below
				// 0.05, about one child in twenty.
				boolean mutation = (mutationRatePercent / 100) > Math.random();
				if (mutation) {
					child.mutate();
				}
				newPopulationList.add(child);
			}
		}

		return newPopulationList;

	}

	/**
	 * Each leader breeds with every ranked member except itself. With 100 members and 10 leaders
	 * this produces 10 leaders and 990 children, 1000 in all. rePopulate then keeps the first 100,
	 * which are leader 0 and its 99 children.
	 */
	private final List<PopulationMember> rePopulateGrowthStrategy(
			List<PopulationMember> rankedList) {

		// Allocate room for new herd
		List<PopulationMember> newPopulationList = new ArrayList<PopulationMember>(
				(rankedList.size() * nRepopulationLeaders));

		// The groups of leaders defined here.
		List<PopulationMember> leaderPopulationList = new ArrayList<PopulationMember>(nRepopulationLeaders);

		for (int x = 0; x < nRepopulationLeaders; x++) {
			leaderPopulationList.add(rankedList.get(x));
		}

		for (int i = 0; i < leaderPopulationList.size(); i++) {
			Microbe leader = (Microbe) leaderPopulationList.get(i);
			newPopulationList.add(leader);

			for (int j = 0; j < rankedList.size(); j++) {

				// Leader i sits at index i of rankedList, so this skip prevents a leader breeding
				// with itself.
				if (i == j) {
					continue;
				}

				Microbe partner = (Microbe) rankedList.get(j);
				Microbe child = leader.reproduce(partner);

				// attempt mutation in a probability approach
				boolean mutation = (mutationRatePercent / 100) > Math.random();
				if (mutation) {
					child.mutate();
				}
				newPopulationList.add(child);
			}
		}

		return newPopulationList;
	}

	public void initializePopulation(int nMembers) {

		List<PopulationMember> list = new ArrayList<PopulationMember>(nMembers);

		// First member reads the stored weights, the rest are randomized.
		PopulationMember member = new Microbe(cm, netConfig, true, false);
		list.add(member);

		// With nMembers of 0 or 1, only the stored-weights member is created.
		for (int x = 1; x < nMembers; x++) {
			member = new Microbe(cm, netConfig, false, true);
			list.add(member);
		}

		pop.setPopulationList(list);

	}

}
