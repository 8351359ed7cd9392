/*
 * Thread-shared work list of members for one generation, plus a count of members taken but not yet
 * finished. Together they tell the population when a generation is done.
 */
package com.mibelix.population;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PopulationQueue {
	LinkedList<PopulationMember> list;	
	AtomicInteger nTasksInProcess = new AtomicInteger(0);

	PopulationQueue(int initialSize) {
		this.list = new LinkedList<PopulationMember>();
	}

	public synchronized void addTask(PopulationMember m) {
		list.add(m);
		notifyAll();
	}

	public synchronized PopulationMember getTask() {
		try {
			// getFirst throws on an empty list, and the catch turns that into a null return.
			PopulationMember m = list.getFirst();
			if (m == null) {
				return null;				
			}
			list.removeFirst();
			// Counting inside the same lock as the removal stops isAllWorkCompleted from missing a
			// member that is neither queued nor counted as running.
			nTasksInProcess.incrementAndGet();
			return m;
		} catch (Exception e) {
			return null;
		}		
	}

	public synchronized void clear() {
		list.clear();
	}

	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}

	public synchronized void addAll(List<PopulationMember> microbeList) {
		list.addAll(microbeList);
		notifyAll();
	}
	
	public synchronized void waitForTasks() throws InterruptedException {
		// tasks may have arrived after the caller saw an empty queue
		if (list.isEmpty()) {
			wait();
		}
	}
	
	public void taskCompleted() {
		nTasksInProcess.decrementAndGet();
	}
	
	public synchronized boolean isAllWorkCompleted() {
		if (!list.isEmpty()) {
			return false;
		}
		if (nTasksInProcess.get() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
