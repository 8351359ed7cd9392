/*
 * Holds the PSO training settings: generation count, population size, c1, c2, vmax, thread count,
 * a DNA checkpoint flag, a dynamic-adjustment flag and a generation logging interval.
 * loadFromProperties overwrites them from the "network.pso.*" keys, and the accessors expose each
 * one. clone gives an independent copy because every instance field is a primitive.
 */
package com.mibelix.ann.config.types;

import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;

import java.util.Properties;

public class PsoProperties implements Cloneable
{
    /**
     * These are static, so all instances share them. They serve as the field initializers and as
     * the load fallbacks.
     */
    private static int DEFAULT_N_GENERATIONS = 100;
    private static int DEFAULT_POPULATION_SIZE = 100;
    private static int DEFAULT_N_THREADS = 2;
    private int nGenerations = DEFAULT_N_GENERATIONS;
    private int populationSize = DEFAULT_POPULATION_SIZE;
    /**
     * loadFromProperties passes the literals 2.0, 2.0 and 0.1 as fallbacks for these three keys,
     * not the current field values.
     */
    private double c1 = 2.0;
    private double c2 = 2.0;
    private double vmax = 0.1;
    private int nThreads = DEFAULT_N_THREADS;
    /**
     * loadFromProperties does not read this flag, so only setDNACheckPointEnabled changes it from
     * true.
     */
    private boolean DNACheckPointEnabled = true;
    private boolean dynamicAdjustment = false;
    private int logGenerationInterval = 100;

    /**
     * Reads the "network.pso.*" keys in order. A bad value is logged and rethrown.
     */
    public final void loadFromProperties(Properties properties) throws Exception{
        try {
            // Every key except dynamic_adjustment and log_generation_interval falls back to a
            // fixed default, so a repeated load undoes setter changes for absent keys. For
            // example, after setC1(1.5), a load without "network.pso.c1" sets c1 back to 2.0.
            nGenerations = PropertiesUtil.getIntProperty(properties, "network.pso.n_generations", DEFAULT_N_GENERATIONS);
            populationSize = PropertiesUtil.getIntProperty(properties, "network.pso.population_size", DEFAULT_POPULATION_SIZE);
            c1 = PropertiesUtil.getDoubleProperty(properties, "network.pso.c1",2.0);
            c2 = PropertiesUtil.getDoubleProperty(properties, "network.pso.c2", 2.0);
            vmax = PropertiesUtil.getDoubleProperty(properties, "network.pso.vmax", 0.1);
            nThreads = PropertiesUtil.getIntProperty(properties, "network.pso.n_threads", DEFAULT_N_THREADS);
            dynamicAdjustment =  PropertiesUtil.getBooleanProperty(properties, "network.pso.dynamic_adjustment", dynamicAdjustment);
            logGenerationInterval = PropertiesUtil.getIntProperty(properties, "network.pso.log_generation_interval", logGenerationInterval);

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

    public double getC1() {
        return c1;
    }

    public void setC1(double c1) {
        this.c1 = c1;
    }

    public double getC2() {
        return c2;
    }

    public void setC2(double c2) {
        this.c2 = c2;
    }

    public int getnThreads() {
        return nThreads;
    }

    public void setnThreads(int nThreads) {
        this.nThreads = nThreads;
    }

    public double getVmax() {
        return vmax;
    }

    public void setVmax(double vmax) {
        this.vmax = vmax;
    }
}
