/*
 * Trains a network's weights with particle swarm optimization. execute builds a Population of
 * Particles; in each generation after the first, swarm moves every particle before oneGeneration
 * runs, and the best fitness is copied into Statistics. A shared conformityLevel, tuned by how
 * long the best result has stalled, sets how often particles follow the bests rather than scatter.
 * The loop ends at the generation limit or the ideal error target, and saveDNA writes the best
 * weights on timed checkpoints and, optionally, at the end.
 */
package com.mibelix.population.pso;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.ann.config.types.PsoProperties;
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

public class PsoController {

	final DecimalFormat number = new DecimalFormat("##0.00000");
	private final NetworkContext cm;
	private NetworkProperties netConfig = null;
	private Population pop = null;
	private PsoProperties psoProperties = null;
	/**
	 * Used only inside swarm; the first call either scales it by 0.75 or resets it to 0.9.
	 */
	private double conformityLevel = 1.0;

	public PsoController(NetworkContext cm, NetworkProperties networkConfig) {
		super();
		this.cm = cm;
		this.netConfig = networkConfig;
		psoProperties = netConfig.training().pso();
	}

	public void execute(InputDataCollection trainingData, Statistics stats)
			throws Exception {

		String status = "Initializing";
		stats.setStatus(status);

		Logger.getLogger().info(status + " " + netConfig.getNetworkName());

		double idealFitnessTarget = netConfig.training()
				.getIdealErrorTarget();

		Logger.getLogger().info(
				"Population: " + psoProperties.getPopulationSize());
		Logger.getLogger().info(
				"Generations Limit: " + psoProperties.getnGenerations());
		Logger.getLogger().info("Data Events: " +trainingData.getNofRecords());

		stats.setStartTime(System.currentTimeMillis());
		stats.setStatus(Statistics.TRAINING);
		// ----------------------
		pop = new Population(trainingData, psoProperties.getPopulationSize(),psoProperties.getnThreads(), 
				netConfig);

		// Must follow the Population construction, since the particles are stored into pop.
		initializePopulation(psoProperties.getPopulationSize());

		int currentGeneration = 0;
		long lastCheckPoint = System.currentTimeMillis();
		double lastCheckpointFitness =0;
		// ----------------------

		boolean isFitnessTargetReached = false;
		GENERATIONS: for (; currentGeneration < psoProperties.getnGenerations()
				&& !isFitnessTargetReached;) {

			currentGeneration++;
			// Move the swarm each pass
			if (currentGeneration > 1) {
				// Generation 1 evaluates the initial particles; from then on, the swarm moves
				// using the best weights and fitness from earlier generations.
				swarm(currentGeneration);
			}

			pop.oneGeneration(currentGeneration);

			stats.setBestFitness(pop.getBestFitnessSoFar());
			stats.setCurrentGeneration(currentGeneration);

			// Save if better
			if (psoProperties.isDNACheckPointEnabled()) {
				long now = System.currentTimeMillis();
				// Same checkpoint rule as the genetic run: enough time has passed since the last
				// save, the run is past generation 1, and the best fitness has changed.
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

			if (psoProperties.getLogGenerationInterval() > 0) {
				// An interval of 0 or less turns off progress logging and keeps the modulo from
				// dividing by zero.
				if ((currentGeneration % psoProperties
						.getLogGenerationInterval()) == 0) {
					logProgress(currentGeneration, pop);
				}
			}

			isFitnessTargetReached = pop.errorTargetReached(idealFitnessTarget);

			if (isFitnessTargetReached) {
				break GENERATIONS;
			}

		}
		
		if (netConfig.getTrainingProperties().isSaveWeightsOnFinish()){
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
				"PSO run complete after " + currentGeneration
						+ " generations.");
		pop.terminate();

	}
	
	
	public void saveDNA(){
		// Returns without writing if execute has not built the population or no best weights
		// exist. Save failures are logged, not thrown.
		try {

			if ( pop == null ){
				return;
			}
			
			double[] weights = pop.getBestDNASoFar();
			
			if ( weights == null ){
				return;
			}
			Weights.save(netConfig.getNetworkName(), weights);

		} catch (Exception e) {
			Logger.getLogger().error("Unable to save weights. ");
		}
		
		
	}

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

	/**
	 * Suppose the best was found at generation 40. Each call from generation 141 on scales
	 * conformity by 0.75: 0.9 becomes 0.675, then about 0.506, so more particles scatter. Any gap
	 * of 100 generations or less resets it to 0.9.
	 */
	public final void swarm(int currentGeneration) {

		int lastImprovement =  pop.getBestGeneration();
		
		if ( (currentGeneration - lastImprovement)>100){
			conformityLevel *= 0.75;
		} else {
			conformityLevel = 0.9;
		}
		
		double [] globalBest = pop.getBestDNASoFar();
		
		// Each member must be a Particle, as initializePopulation creates them; a member of
		// another type would fail this cast.
		for(PopulationMember particle : pop.getPopulationList() ){
			((Particle)particle).swarm(globalBest,conformityLevel);
		}
	}

	public void initializePopulation(int nMembers) {

		List<PopulationMember> list = new ArrayList<PopulationMember>(nMembers);

		// First member reads the stored weights, the rest are randomized.
		PopulationMember member = new Particle(cm, netConfig, true, false);
		list.add(member);

		// With nMembers of 0 or 1, only the stored-weights particle is created.
		for (int x = 1; x < nMembers; x++) {
			member = new Particle(cm, netConfig, false, true);
			list.add(member);
		}

		pop.setPopulationList(list);

	}

}
