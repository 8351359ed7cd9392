/*
 * Worker thread that repeatedly takes members from the shared queue, trains each on the data and
 * then evaluates its fitness. It marks each task complete so the population can see the generation
 * finish.
 */
package com.mibelix.population;

import com.mibelix.data.InputDataCollection;
import com.mibelix.util.Logger;

public class PopulationEvaluatorTask extends Thread {
	private final InputDataCollection data; 
	private final PopulationQueue queue;
	private boolean terminating = false;
	private final int id;
	private int nPopulationMembers = 0;
	private int nWaits = 0;
	
	public PopulationEvaluatorTask(int id, PopulationQueue queue, InputDataCollection data) {			
		this.id = id;
		this.data = data;
		this.queue = queue;	
	}
	
	@Override
	public final void run() {
		Logger.getLogger().info("Thread: " + id + " started.");
		PopulationMember m;
		while(!terminating) {
			if (queue.isEmpty()) {
				try {
					nWaits++;					
					queue.waitForTasks();
					continue;
				} catch(InterruptedException ex) {
					continue;
				}				
			}
			// getTask returns null if another worker emptied the queue after the isEmpty check.
			m = queue.getTask();
			if (m != null) {
				nPopulationMembers++;
				m.train(data);
				m.evaluateFitness(data);
				queue.taskCompleted();
			}
		}
		Logger.getLogger().info("Thread: " + id + ", processed " + nPopulationMembers + ", nWaits: " + nWaits);
	}
	
	public void terminate() {
		// Interrupting wakes a thread blocked in waitForTasks so it rechecks the flag and exits.
		terminating = true;
		interrupt();
	}	
}
