/*
 * Holds the Rprop training settings: an epoch limit, an integer mode, initial and maximum step
 * sizes, and two logging intervals. loadFromProperties overwrites them from the "network.rprop.*"
 * keys, and the accessors expose each one. clone gives an independent copy because every field is
 * a primitive.
 */
package com.mibelix.ann.config.types;

import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;

import java.util.Properties;

public class RpropProperties implements Cloneable
{
    /**
     * Starts at 1, yet loadFromProperties passes 0 as this key's fallback instead of this starting
     * value.
     */
    private int nEpochsLimit = 1;
    private double initialStepValue = 0.1;
    private double maxStep = 50.0;
    /**
     * This int is passed through unchecked; loadFromProperties and setMode both accept any value.
     */
    private int mode = 0;
    private int logEpochGlobalErrorInterval = TrainingProperties.LOGGING_DISABLED;
    private int logAllDataRecordEstimatesInterval = TrainingProperties.LOGGING_DISABLED;

    /**
     * Reads the "network.rprop.*" keys in order. A bad value is logged and rethrown.
     */
    public final void loadFromProperties(Properties fileProps) throws Exception {
            try {
                nEpochsLimit = PropertiesUtil.getIntProperty(fileProps, "network.rprop.n_epochs", 0);
                // Every key after the epoch limit falls back to the current field value, so a
                // repeated load keeps setter changes for absent keys. For example,
                // setMaxStep(10.0) survives a load that lacks "network.rprop.max_step".
                mode = PropertiesUtil.getIntProperty(fileProps, "network.rprop.mode", mode);
                initialStepValue = PropertiesUtil.getDoubleProperty(fileProps, "network.rprop.initial_step", initialStepValue);
                maxStep = PropertiesUtil.getDoubleProperty(fileProps, "network.rprop.max_step", maxStep);
                logEpochGlobalErrorInterval =  PropertiesUtil.getIntProperty(fileProps, "network.rprop.log_epoch_interval", logEpochGlobalErrorInterval);
                logAllDataRecordEstimatesInterval = PropertiesUtil.getIntProperty(fileProps, "network.rprop.log_data_interval", logAllDataRecordEstimatesInterval);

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
    public double getMaxStep() {
        return maxStep;
    }

    public void setMaxStep(double maxStep) {
        this.maxStep = maxStep;
    }

    public double getInitialStepValue() {
        return initialStepValue;
    }

    public void setInitialStepValue(double initialValue) {
        this.initialStepValue = initialValue;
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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
