/*
 * Holds the genetic-training settings: generation count, population size, mutation rate in
 * percent, number of population leaders, thread count, a DNA checkpoint flag, a dynamic-adjustment
 * flag and a generation logging interval. Static defaults seed the instance fields, and
 * loadFromProperties overwrites them from the "network.genetic.*" keys. clone yields an
 * independent copy because every instance field is a primitive.
 */
package com.mibelix.ann.config.types;

import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;

import java.util.Properties;

public class GeneticProperties implements Cloneable
{
    /**
     * These are static, so every instance shares them. They serve both as the field initializers
     * and as the fallbacks that loadFromProperties passes.
     */
    private static int DEFAULT_N_GENERATIONS = 100;
    private static int DEFAULT_POPULATION_SIZE = 100;
    private static int DEFAULT_N_POPULATION_LEADERS = 10;
    private static double DEFAULT_MUTATION_RATE_PERCENT = 5.0;
    private static int DEFAULT_N_THREADS = 2;
    private int nGenerations = DEFAULT_N_GENERATIONS;
    private int populationSize = DEFAULT_POPULATION_SIZE;
    private double mutateRatePercent = DEFAULT_MUTATION_RATE_PERCENT;
    private int nPopulationLeaders = DEFAULT_N_POPULATION_LEADERS;
    private int nThreads = DEFAULT_N_THREADS;
    /**
     * loadFromProperties does not read this flag, so only setDNACheckPointEnabled changes it from
     * true.
     */
    private boolean DNACheckPointEnabled = true;
    private boolean dynamicAdjustment = false;
    private int logGenerationInterval = 100;

    /**
     * Reads the "network.genetic.*" keys in order. A bad value is logged and rethrown.
     */
    public final void loadFromProperties(Properties properties) throws Exception{
        try {
            // The first five keys fall back to the static defaults, so a repeated load resets any
            // setter change whose key is absent. The last two fall back to the current field
            // instead; for example, setLogGenerationInterval(50) survives a load that lacks that
            // key.
            nGenerations = PropertiesUtil.getIntProperty(properties, "network.genetic.n_generations", DEFAULT_N_GENERATIONS);
            populationSize = PropertiesUtil.getIntProperty(properties, "network.genetic.population_size", DEFAULT_POPULATION_SIZE);
            mutateRatePercent = PropertiesUtil.getDoubleProperty(properties, "network.genetic.mutation_rate_%",DEFAULT_MUTATION_RATE_PERCENT);
            nPopulationLeaders = PropertiesUtil.getIntProperty(properties, "network.genetic.n_pop_leaders", DEFAULT_N_POPULATION_LEADERS);
            nThreads = PropertiesUtil.getIntProperty(properties, "network.genetic.n_threads", DEFAULT_N_THREADS);
            dynamicAdjustment =  PropertiesUtil.getBooleanProperty(properties, "network.genetic.dynamic_adjustment", dynamicAdjustment);
            logGenerationInterval = PropertiesUtil.getIntProperty(properties, "network.genetic.log_generation_interval", logGenerationInterval);

        } catch (Exception e){
            Logger.getLogger().error("Invalid configuration value: " + e.toString());
            throw e;
        }
    }


    public boolean isDynamicAdjustment() {
        return dynamicAdjustment;
    }

    public void setDynamicAdjustment(boolean dynamicAdjustment) {
        this.dynamicAdjustment = dynamicAdjustment;
    }

    public int getnGenerations() {
        return nGenerations;
    }

    public void setnGenerations(int nGenerations) {
        this.nGenerations = nGenerations;
    }

    public int getPopulationSize() {
        return populationSize;
    }

    public void setPopulationSize(int populationSize) {
        this.populationSize = populationSize;
    }

    public double getMutateRatePercent() {
        return mutateRatePercent;
    }

    public void setMutateRatePercent(double mutateRatePercent) {
        this.mutateRatePercent = mutateRatePercent;
    }

    public int getnPopulationLeaders() {
        return nPopulationLeaders;
    }

    public void setnPopulationLeaders(int nPopulationLeaders) {
        this.nPopulationLeaders = nPopulationLeaders;
    }

    public int getnThreads() {
        return nThreads;
    }

    public void setnThreads(int nThreads) {
        this.nThreads = nThreads;
    }

    public boolean isDNACheckPointEnabled() {
        return DNACheckPointEnabled;
    }

    public void setDNACheckPointEnabled(boolean DNACheckPointEnabled) {
        this.DNACheckPointEnabled = DNACheckPointEnabled;
    }

    /**
     * A shallow super.clone is enough because all instance fields are primitives. The class is
     * Cloneable, so the null branch is not reached.
     */
    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public int getLogGenerationInterval() {
        return logGenerationInterval;
    }

    public void setLogGenerationInterval(int logGenerationInterval) {
        this.logGenerationInterval = logGenerationInterval;
    }
}
