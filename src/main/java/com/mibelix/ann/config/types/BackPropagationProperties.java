/*
 * Holds the back-propagation training settings: an epoch limit, a learning rate, a momentum and
 * two logging intervals. loadFromProperties overwrites these fields from the "network.bp.*" keys,
 * and the getters and setters expose each one. clone gives an independent copy because every field
 * is a primitive.
 */
package com.mibelix.ann.config.types;

import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;

import java.util.Properties;

public class BackPropagationProperties implements Cloneable
{
    /**
     * Starts at 1, but loadFromProperties passes 0 as the fallback for this key instead of this
     * starting value.
     */
    private int nEpochsLimit = 1;
    private double learningRate = 1.0;
    private double momentum = 0.0;
    private int logEpochGlobalErrorInterval = TrainingProperties.LOGGING_DISABLED;
    private int logAllDataRecordEstimatesInterval = TrainingProperties.LOGGING_DISABLED;

    /**
     * Reads each "network.bp.*" key in turn. A bad value is logged and rethrown.
     */
    public final void loadFromProperties(Properties fileProps) throws Exception {
            try {
                // The other four keys fall back to the field's current value, so a repeated load
                // keeps setter changes for keys that are absent. This one falls back to a fixed 0
                // instead.
                nEpochsLimit = PropertiesUtil.getIntProperty(fileProps, "network.bp.n_epochs", 0);
                learningRate = PropertiesUtil.getDoubleProperty(fileProps, "network.bp.learning_rate", learningRate);
                momentum = PropertiesUtil.getDoubleProperty(fileProps, "network.bp.momentum", momentum);
                logEpochGlobalErrorInterval =  PropertiesUtil.getIntProperty(fileProps, "network.bp.log_epoch_interval", logEpochGlobalErrorInterval);
                logAllDataRecordEstimatesInterval = PropertiesUtil.getIntProperty(fileProps, "network.bp.log_data_interval", logAllDataRecordEstimatesInterval);

            } catch (Exception e){
                Logger.getLogger().error("Invalid configuration value: " + e.toString());
                throw e;
            }
    }

    public int getnEpochsLimit() {
        return nEpochsLimit;
    }
    public void setnEpochsLimit(int nEpochsLimit) {
        this.nEpochsLimit = nEpochsLimit;
    }
    public double getMomentum() {
        return momentum;
    }
    public void setMomentum(double momentum) {
        this.momentum = momentum;
    }
    public double getLearningRate() {
        return learningRate;
    }
    public void setLearningRate(double learningRate) {
        this.learningRate = learningRate;
    }

    public int getLogEpochGlobalErrorInterval() {
        return logEpochGlobalErrorInterval;
    }

    public void setLogEpochGlobalErrorInterval(int logEpochInterval) {
        this.logEpochGlobalErrorInterval = logEpochInterval;
    }

    public int getLogAllDataRecordEstimatesInterval() {
        return logAllDataRecordEstimatesInterval;
    }

    public void setLogAllDataRecordEstimatesInterval(int logDataEstimateInterval) {
        this.logAllDataRecordEstimatesInterval = logDataEstimateInterval;
    }

    /**
     * super.clone copies the fields shallowly, which is a full copy here because all of them are
     * primitives. The class implements Cloneable, so the null branch is not reached.
     */
    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

}
