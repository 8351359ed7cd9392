/*
 * Runs a population through generations. Members go into a shared queue, evaluator threads started
 * in the constructor train and score them, and the caller polls until all work is done. It then
 * records the generation's minimum, average and maximum fitness, and across generations keeps the
 * lowest fitness with a copy of its weights. Fitness acts as an error, so smaller is better, and
 * terminate stops the worker threads.
 */
package com.mibelix.population;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.data.InputDataCollection;
import com.mibelix.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Population {
	private List<PopulationMember> populationList;
	private double populationErrorAvg;
	private double populationErrorMin;
	private double populationErrorMax;
	
	private int nThreads;
	private PopulationEvaluatorTask[] evaluators = null;
	private InputDataCollection data;
	private PopulationQueue queue;
	/**
	 * Sum of the per-generation evaluation times; the getter turns it into an average.
	 */
	private long avgEvaluatorTimeMs = 0;
	private long nGenerations = 0;
	private double[] bestDNASoFar = null;
	/**
	 * Starts at the largest double so that any fitness below Double.MAX_VALUE replaces it.
	 */
	private double bestFitnessSoFar = Double.MAX_VALUE;
	private int bestGeneration = 0;
	
	public void initializePopulation(int nMembers) {
	}
	
	public Population(InputDataCollection data,
			int initialNMembers,
			int nThreads,
			NetworkProperties masterNetworkConfig) {
		this.nThreads = nThreads;
		this.data = data;	
		populationList = new ArrayList<PopulationMember>(initialNMembers);		
		queue = new PopulationQueue(initialNMembers);
		evaluators = new PopulationEvaluatorTask[nThreads];
		for (int i=0; i<this.nThreads; i++) {
			evaluators[i] = new PopulationEvaluatorTask(i, queue, this.data);
			evaluators[i].start();
		}
	}
	
	public final void oneGeneration(int currentGeneration) {
		populationErrorAvg = 0.0d;
		populationErrorMin = Double.MAX_VALUE;
		populationErrorMax = -Double.MAX_VALUE;
		nGenerations++;
		long startTime = System.currentTimeMillis();
		// Clearing first drops any leftover entries, so only the current members are queued.
		queue.clear();
		queue.addAll(populationList);		
		// Polls in 10 ms steps. isAllWorkCompleted needs both an empty queue and no member still
		// in progress, so the loop cannot end between a worker's take and its finish.
		while (!queue.isAllWorkCompleted()) {
			try {
				Thread.sleep(10);				
			} catch(InterruptedException ex) {}
		}
		long stopTime = System.currentTimeMillis();
		avgEvaluatorTimeMs += stopTime - startTime;
		for(PopulationMember m : this.populationList) {
			if (m.getFitness() > this.populationErrorMax) {
				this.populationErrorMax = m.getFitness(); 
			}
			if (m.getFitness() < this.populationErrorMin) {
				this.populationErrorMin = m.getFitness();
			}
			this.populationErrorAvg += m.getFitness();
			if (m.getFitness() < bestFitnessSoFar) {
				bestGeneration = currentGeneration;
				this.bestFitnessSoFar = m.getFitness();
				bestDNASoFar = m.getAnn().getClonedWeights();
			} 
		}
		// An empty population divides 0.0 by zero and leaves the average as NaN.
		this.populationErrorAvg /= this.populationList.size();
	}
	
	public boolean errorTargetReached(double target) {
		for(PopulationMember m : this.populationList) {
			// Returns true as soon as any single member's fitness is below the target, e.g. 0.02
			// against a target of 0.05.
			if (m.getFitness() < target) {
				return true;
			}
		}
		return false;
	}
	
	public List<PopulationMember> rankPopulationMembers(final List<PopulationMember> m) {
		// Sorting a copy leaves the caller's list in its order, and the result runs from lowest to
		// highest fitness.
		List<PopulationMember> result = new ArrayList<PopulationMember>(m);
		Collections.sort(result,new PopulationComparator());		
		return result;
	}
	
	public final void dataCheck(int mRank, InputDataCollection data, int nEventsToPrint) {
		PopulationMember m = this.populationList.get(mRank);
		Logger.getLogger().info("---------------------------");
		Logger.getLogger().info("RANK: " + mRank + ", fitness=" + m.getFitness());
	}
	
	public final void terminate() {
		Logger.getLogger().info("Average Evaluator Time (ms): " + getAvgEvaluatorTimeMs());
		// Each worker is flagged and interrupted. The half-second sleep gives them time to leave
		// their loops, without joining them.
		for (PopulationEvaluatorTask e : this.evaluators) {
			e.terminate();
		}
		try {
			Thread.sleep(500);			
		} catch(InterruptedException ex) {}
	}

	/**
	 * Uses integer division: generations taking 120, 90 and 150 ms give 360 / 3 = 120.
	 */
	public long getAvgEvaluatorTimeMs() {
		// 0 before the first generation.
		return this.nGenerations == 0 ? 0 : this.avgEvaluatorTimeMs / this.nGenerations;
	}

	public double[] getBestDNASoFar() {
		return bestDNASoFar;
	}

	public double getBestFitnessSoFar() {
		return bestFitnessSoFar;
	}

	/**
	 * @return the populationErrorAvg
	 */
	public double getPopulationErrorAvg() {
		return populationErrorAvg;
	}

	/**
	 * @return the populationErrorMin
	 */
	public double getPopulationErrorMin() {
		return populationErrorMin;
	}

	/**
	 * @return the populationErrorMax
	 */
	public double getPopulationErrorMax() {
		return populationErrorMax;
	}

	/**
	 * @return the bestGeneration
	 */
	public int getBestGeneration() {
		return bestGeneration;
	}

	/**
	 * @return the populationList
	 */
	public List<PopulationMember> getPopulationList() {
		return populationList;
	}
	 
	public void setPopulationList(List<PopulationMember> populationList) {
		this.populationList = populationList;
	}
}
