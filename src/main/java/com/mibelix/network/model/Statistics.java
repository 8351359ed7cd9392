/*
 * Holds progress figures for a training run: timestamps, the best fitness, a status string, and
 * counters for epochs, temperature cycles and generations. It derives elapsed seconds and a cycle
 * rate from these. A shared instance is created lazily by getGlobalStats, and callers set and read
 * the fields through plain accessors.
 */
package com.mibelix.network.model;

import com.mibelix.ann.config.types.NetworkType;
import com.mibelix.network.training.LearningAlgorithmType;

public class Statistics {
    /**
     * Created on the first call to getGlobalStats. Only that accessor is synchronized; the getters
     * and setters are not.
     */
    private static Statistics globalStats = null;

    /**
     * Status values for setStatus; a new instance starts as PENDING.
     */
    public static String TRAINING = "Training";
    public static String COMPLETE = "Complete";
    public static String TARGET_REACHED = "Target Reached";
    public static String TASK_DONE = "Task Done";
    public static String ERROR = "Error";
    public static String PENDING = "Pending";

    private String name = "Unknown";
    private long lastCheckpoint = 0;
    /**
     * Times are treated as milliseconds, since the derived methods divide their difference by
     * 1000, and 0 means not set.
     */
    private long startTime = 0;
    private long currentTime = 0;
    private long endTime = 0;
    /**
     * Starts at 0.0 and changes only through setBestFitness. No comparison is made here, so
     * callers decide what counts as best.
     */
    private double bestFitness = 0.0;
    private String status = PENDING;
    private NetworkType networkType = null;
    private LearningAlgorithmType learningType = null;
    private int currentEpoch = 0;
    private double currentTemperature = 0.0;
    private int currentTempCycle = 0;
    private int currentGeneration = 0;
    private double climbPercent = 0;
    /**
     * Counts early terminations. It only increases, and there is no setter or reset.
     */
    private int earlyTermination = 0;

    public int getEarlyTermination() {
        return this.earlyTermination;
    }

    public void incrementEarlyTermination() {
        this.earlyTermination++;
    }

    public double getClimbPercent() {
        return climbPercent;
    }

    public void setClimbPercent(final double climbPercent) {
        this.climbPercent = climbPercent;
    }

    public long getElapsedTimeSec() {
        // Whole seconds by integer division: a start of 1000 and a current time of 3500 give 2500
        // / 1000 = 2. If either time is still 0, the result is 0.
        if (this.currentTime == 0 || this.startTime == 0) {
            return 0;
        }
        return (this.currentTime - this.startTime) / 1000;
    }

    public float getCyclesPerSec() {
        if (this.currentTime == 0 || this.startTime == 0) {
            return 0f;
        }
        else if (this.currentGeneration > 0) {
            // Generations take precedence over temperature cycles, and cycles over epochs. 500
            // generations over 2500 ms gives 500 / 2.5 = 200.
            return this.currentGeneration / ((this.currentTime - this.startTime) / 1000f);
        }
        else if (this.currentTempCycle > 0) {
            // 300 temperature cycles over 1500 ms give 300 / 1.5 = 200 per second.
            return this.currentTempCycle / ((this.currentTime - this.startTime) / 1000f);
        }
        else if (this.currentEpoch > 0) {
            // Epochs count only when both other counters are 0.
            return this.currentEpoch / ((this.currentTime - this.startTime) / 1000f);
        }
        // If every counter is 0, the rate is 0.
        return 0f;
    }

    /**
     * Creation is synchronized so that concurrent first calls share one instance.
     */
    public static synchronized Statistics getGlobalStats() {
        if (globalStats == null) {
            globalStats = new Statistics();
        }
        return globalStats;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(final long currentTime) {
        this.currentTime = currentTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public double getBestFitness() {
        return bestFitness;
    }

    public void setBestFitness(final double bestFitness) {
        this.bestFitness = bestFitness;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public LearningAlgorithmType getLearningType() {
        return learningType;
    }

    public void setLearningType(final LearningAlgorithmType learningType) {
        this.learningType = learningType;
    }

    public int getCurrentEpoch() {
        return currentEpoch;
    }

    public void setCurrentEpoch(final int currentEpoch) {
        this.currentEpoch = currentEpoch;
    }

    public double getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(final double currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public int getCurrentGeneration() {
        return currentGeneration;
    }

    public void setCurrentGeneration(final int currentGeneration) {
        this.currentGeneration = currentGeneration;
    }

    public int getCurrentTempCycle() {
        return currentTempCycle;
    }

    public void setCurrentTempCycle(final int currentTempCycle) {
        this.currentTempCycle = currentTempCycle;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(final NetworkType networkType) {
        this.networkType = networkType;
    }

    public long getLastCheckpoint() {
        return lastCheckpoint;
    }

    public void setLastCheckpoint(final long lastCheckpoint) {
        // Stored as given; the derived figures in this class do not read it.
        this.lastCheckpoint = lastCheckpoint;
    }

}
