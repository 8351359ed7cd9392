/*
 * Holds the simulated-annealing settings: start and stop temperatures, cycle count, points per
 * cycle, two flags, a decay type and a temperature logging interval. loadFromProperties overwrites
 * them from the "network.sa.*" keys and turns the decay-type string into a SimulatedAnnealing
 * decay constant. The accessors expose each field, and clone gives an independent copy because all
 * fields are primitives.
 */
package com.mibelix.ann.config.types;

import com.mibelix.network.training.SimulatedAnnealing;
import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;

import java.util.Properties;

public class SimulatedAnnealingProperties implements Cloneable
{
    private double startTemperature = 0.0;
    private double stopTemperature = 0.0;
    private int nCycles = 0;
    private int pointsPerCycle = 10;
    private boolean climbEncouraged = false;
    /**
     * Starts as 0, but a completed loadFromProperties replaces it with
     * SimulatedAnnealing.GEOMETRIC_DECAY or LINEAR_DECAY. setTempDecayType stores any int
     * unchecked.
     */
    private int tempDecayType = 0;
    private boolean resetToBestEachCycle = false;
    private int logTemperatureInterval = TrainingProperties.LOGGING_DISABLED;

    /**
     * Each numeric and boolean key falls back to the current field value, so a repeated load keeps
     * setter changes for absent keys. A bad value is logged and rethrown, and fields read before
     * it keep their new values.
     */
    public final void loadFromProperties(Properties fileProps) throws Exception{
        try {
            startTemperature = PropertiesUtil.getDoubleProperty(fileProps, "network.sa.starttemp", startTemperature);
            stopTemperature = PropertiesUtil.getDoubleProperty(fileProps, "network.sa.stoptemp", stopTemperature);
            nCycles = PropertiesUtil.getIntProperty(fileProps, "network.sa.ncycles", nCycles);
            pointsPerCycle = PropertiesUtil.getIntProperty(fileProps, "network.sa.points_per_cycle", pointsPerCycle);
            climbEncouraged = PropertiesUtil.getBooleanProperty(fileProps, "network.sa.climb_encouraged", climbEncouraged);
            resetToBestEachCycle = PropertiesUtil.getBooleanProperty(fileProps, "network.sa.reset_to_best_each_cycle", resetToBestEachCycle);

            logTemperatureInterval =  PropertiesUtil.getIntProperty(fileProps, "network.sa.log_temp_interval", logTemperatureInterval);
            // An absent key yields "GEOMETRIC", so with no setting the result is GEOMETRIC_DECAY,
            // which overwrites any earlier setTempDecayType value.
            String temp = PropertiesUtil.getProperty(fileProps, "network.sa.temp_decay_type", "GEOMETRIC");
            // "GEOMETRIC" in any letter case maps to GEOMETRIC_DECAY, and every other string to
            // LINEAR_DECAY. For example, "linear" or a misspelling gives LINEAR_DECAY.
            tempDecayType = "GEOMETRIC".equalsIgnoreCase(temp) ? SimulatedAnnealing.GEOMETRIC_DECAY : SimulatedAnnealing.LINEAR_DECAY;
        } catch (Exception e){
            Logger.getLogger().error("Invalid configuration value: " + e.toString());
            throw e;
        }
    }

    public double getStartTemperature() {
        return startTemperature;
    }

    public void setStartTemperature(double startTemperature) {
        this.startTemperature = startTemperature;
    }

    public double getStopTemperature() {
        return stopTemperature;
    }

    public void setStopTemperature(double stopTemperature) {
        this.stopTemperature = stopTemperature;
    }

    public int getnCycles() {
        return nCycles;
    }

    public void setnCycles(int nCycles) {
        this.nCycles = nCycles;
    }

    public int getPointsPerCycle() {
        return pointsPerCycle;
    }

    public void setPointsPerCycle(int pointsPerCycle) {
        this.pointsPerCycle = pointsPerCycle;
    }

    public boolean isClimbEncouraged() {
        return climbEncouraged;
    }

    public void setClimbEncouraged(boolean climbEncouraged) {
        this.climbEncouraged = climbEncouraged;
    }

    public int getTempDecayType() {
        return tempDecayType;
    }

    public void setTempDecayType(int tempDecayType) {
        this.tempDecayType = tempDecayType;
    }

    public boolean isResetToBestEachCycle() {
        return resetToBestEachCycle;
    }

    public void setResetToBestEachCycle(boolean resetToBestEachCycle) {
        this.resetToBestEachCycle = resetToBestEachCycle;
    }

    public int getLogTemperatureInterval() {
        return logTemperatureInterval;
    }

    public void setLogTemperatureInterval(int logTempInterval) {
        this.logTemperatureInterval = logTempInterval;
    }

    /**
     * A shallow super.clone is enough because all fields are primitives. The class is Cloneable,
     * so the null branch is not reached.
     */
    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
