package com.mibelix.ann.config;

import com.mibelix.ann.config.types.NetworkType;
import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.network.model.ActivationFunction;
import com.mibelix.preprocessor.PreprocessType;
import com.mibelix.util.Logger;
import com.mibelix.util.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings for one network. Fields start at the defaults below. readFromFile overwrites them from
 * a properties file, and the setters change them afterwards.
 */
public class NetworkProperties {
	private String networkName = "Undefined";
	private NetworkType networkType = NetworkType.ANN;
	private int nInputs = 0;
	private int nHiddenLayers = 0;
	private int nNeuronsPerHiddenLayer = 0;
	private int nOutputs = 0;
	private ActivationFunction activationFunction = ActivationFunction.SIGMOID;
	private double bias = 0;
	private String inputDataFileName = "Undefined";
	private boolean dataFileHasHeaders = false;
	private boolean dataFileHasRecordId = false;
	private NetworkMode mode = NetworkMode.TRAIN;
	private double weightCenter = 0.0;
	private double weightFactor = 1.0;
	private boolean restoreWeights = true;
	private String weightsDataFileName = null;
	
	/** Training properties */
	private TrainingProperties trainingProperties = new TrainingProperties();
	
	private PreprocessType preprocessType = PreprocessType.NONE;
	/**
	 * batchSmoothing has no setter; only readFromFile assigns it.
	 */
	private int batchSmoothing = 0;
	
	public NetworkProperties() {
	}
	
	/**
	 * Reads "<networkName>.config.properties" from filePath. A missing or unreadable file, or a
	 * bad value inside it, throws to the caller.
	 */
	public final void readFromFile(String filePath, String networkName) throws Exception {
		Properties props = new Properties();
		String name = networkName + ".config.properties";
		File f = new File(filePath, name);
		InputStream is = new FileInputStream(f);
		try {
			props.load(is);
		} finally {
			// The stream is closed even when load fails.
			is.close();
		}
		try {
			// Most keys default to the field's current value. An absent key then keeps what was
			// there before, whether the initial default or a value from a setter.
			this.networkName = PropertiesUtil.getProperty(props, "network.base.name", networkName);
			// The default is the enum constant name, so the lookup has to accept it. NetworkMode
			// matches case-insensitively, so "TRAIN" resolves to Train.
			this.networkType = NetworkType.lookup(PropertiesUtil.getProperty(props, "network.base.type", NetworkType.ANN.name()));
			this.nInputs = PropertiesUtil.getIntProperty(props, "network.base.n_inputs", nInputs);
			this.nHiddenLayers = PropertiesUtil.getIntProperty(props, "network.base.n_hidden_layers", nHiddenLayers);
			this.nNeuronsPerHiddenLayer = PropertiesUtil.getIntProperty(props, "network.base.n_neurons_per_layer", nNeuronsPerHiddenLayer);
			this.nOutputs = PropertiesUtil.getIntProperty(props, "network.base.n_outputs", nOutputs);
			this.activationFunction = ActivationFunction.lookup(PropertiesUtil.getProperty(props, "network.base.neuron.activation_method", ActivationFunction.SIGMOID.code));
			this.bias = PropertiesUtil.getDoubleProperty(props, "network.base.neuron.bias", bias);
			// Must run before the mode check below. An unknown non-blank mode throws here and
			// stops every later key from being read.
			this.mode = NetworkMode.lookup(PropertiesUtil.getProperty(props, "network.base.mode", NetworkMode.TRAIN.name()));
			this.inputDataFileName = PropertiesUtil.getProperty(props, "network.base.data.datasetname", inputDataFileName);
			this.dataFileHasHeaders = PropertiesUtil.getBooleanProperty(props, "network.base.data.has_headers", dataFileHasHeaders);
			this.dataFileHasRecordId = PropertiesUtil.getBooleanProperty(props, "network.base.data.has_record_id", dataFileHasRecordId);
			
			// Unlike the keys above, these three default to fixed values rather than the current
			// field. A value set before reading is replaced when its key is absent.
			this.preprocessType = PreprocessType.lookup(PropertiesUtil.getProperty(props, "network.preprocess", ""));
			this.batchSmoothing = PropertiesUtil.getIntProperty(props, "network.preprocess.batch_smoothing", 0);
			
			this.weightCenter = PropertiesUtil.getDoubleProperty(props, "network.base.weights.center", weightCenter);
			this.weightFactor = PropertiesUtil.getDoubleProperty(props, "network.base.weights.factor", weightFactor);
			this.restoreWeights = PropertiesUtil.getBooleanProperty(props, "network.base.weights.restore", restoreWeights);
			
			// The default is null, so an absent key clears any name set earlier.
			this.weightsDataFileName = PropertiesUtil.getProperty(props, "network.base.weights.datasetname", null);
			
			// Training settings are loaded only in TRAIN mode. In other modes the existing
			// TrainingProperties object is kept.
			if (mode == NetworkMode.TRAIN) {
				this.trainingProperties = TrainingProperties.loadFromProperties(props);
			}
		} catch (Exception e) {
			// Errors are logged and rethrown, so no caller goes on with a partly loaded object.
			Logger.getLogger().error("Invalid configuration value: "+e.toString());
			throw e;
		}
	}

	/**
	 * @return the restoreWeights
	 */
	public boolean isRestoreWeights() {
		return restoreWeights;
	}

	/**
	 * @param restoreWeights the restoreWeights to set
	 */
	public void setRestoreWeights(boolean restoreWeights) {
		this.restoreWeights = restoreWeights;
	}

	/**
	 * @return the networkName
	 */
	public String getNetworkName() {
		return networkName;
	}

	/**
	 * @param networkName the networkName to set
	 */
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	/**
	 * @return the mode
	 */
	public NetworkMode getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(NetworkMode mode) {
		this.mode = mode;
	}

	/**
	 * @return the dataset
	 */
	public String getDataset() {
		// Same field as getInputDataFileName and setInputDataFileName.
		return inputDataFileName;
	}

	/**
	 * @param dataset the dataset to set
	 */
	public void setDataset(String dataset) {
		this.inputDataFileName = dataset;
	}

	/**
	 * @return the nInputs
	 */
	public int getnInputs() {
		return nInputs;
	}

	/**
	 * @param nInputs the nInputs to set
	 */
	public void setnInputs(int nInputs) {
		this.nInputs = nInputs;
	}

	/**
	 * @return the nHiddenLayers
	 */
	public int getnHiddenLayers() {
		return nHiddenLayers;
	}

	/**
	 * @param nHiddenLayers the nHiddenLayers to set
	 */
	public void setnHiddenLayers(int nHiddenLayers) {
		this.nHiddenLayers = nHiddenLayers;
	}

	/**
	 * @return the nNeuronsPerHiddenLayer
	 */
	public int getnNeuronsPerHiddenLayer() {
		return nNeuronsPerHiddenLayer;
	}

	/**
	 * @param nNeuronsPerHiddenLayer the nNeuronsPerHiddenLayer to set
	 */
	public void setnNeuronsPerHiddenLayer(int nNeuronsPerHiddenLayer) {
		this.nNeuronsPerHiddenLayer = nNeuronsPerHiddenLayer;
	}

	/**
	 * @return the nOutputs
	 */
	public int getnOutputs() {
		return nOutputs;
	}

	/**
	 * @param nOutputs the nOutputs to set
	 */
	public void setnOutputs(int nOutputs) {
		this.nOutputs = nOutputs;
	}

	/**
	 * @return the activationFunction
	 */
	public ActivationFunction getActivationFunction() {
		return activationFunction;
	}

	/**
	 * @param activationFunction the activationFunction to set
	 */
	public void setActivationFunction(ActivationFunction activationFunction) {
		this.activationFunction = activationFunction;
	}

	/**
	 * @return the bias
	 */
	public double getBias() {
		return bias;
	}

	/**
	 * @param bias the bias to set
	 */
	public void setBias(double bias) {
		this.bias = bias;
	}

	/**
	 * @return the preprocess
	 */
	public PreprocessType getPreprocessType() {
		return preprocessType;
	}

	/**
	 * @param preprocess the preprocess to set
	 */
	public void setPreprocessType(PreprocessType preprocess) {
		this.preprocessType = preprocess;
	}
	
	/**
	 * @return the trainingProperties
	 */
	public TrainingProperties getTrainingProperties() {
		return this.trainingProperties;
	}

	/**
	 * @param trainingProperties the trainingProperties to set
	 */
	public void setTrainingProperties(TrainingProperties trainingProperties) {
		this.trainingProperties = trainingProperties;
	}

	/**
	 * @return the networkType
	 */
	public NetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * @param networkType the networkType to set
	 */
	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * @return the weightCenter
	 */
	public double getWeightCenter() {
		return weightCenter;
	}

	/**
	 * @param weightCenter the weightCenter to set
	 */
	public void setWeightCenter(double weightCenter) {
		this.weightCenter = weightCenter;
	}

	/**
	 * @return the weightFactor
	 */
	public double getWeightFactor() {
		return weightFactor;
	}

	/**
	 * @param weightFactor the weightFactor to set
	 */
	public void setWeightFactor(double weightFactor) {
		this.weightFactor = weightFactor;
	}

	/**
	 * @return the trainingProperties
	 */
	public TrainingProperties training() {
		// Returns the same object as getTrainingProperties.
		return trainingProperties;
	}

	/**
	 * @return the batchSmoothing
	 */
	public int getBatchSmoothing() {
		return batchSmoothing;
	}

	/**
	 * @return the inputDataFileName
	 */
	public String getInputDataFileName() {
		return inputDataFileName;
	}

	/**
	 * @param inputDataFileName the inputDataFileName to set
	 */
	public void setInputDataFileName(String inputDataFileName) {
		this.inputDataFileName = inputDataFileName;
	}

	/**
	 * @return the dataFileHasHeaders
	 */
	public boolean hasDataFileHeaders() {
		return dataFileHasHeaders;
	}

	/**
	 * @param dataFileHasHeaders the dataFileHasHeaders to set
	 */
	public void setDataFileHasHeaders(boolean dataFileHasHeaders) {
		this.dataFileHasHeaders = dataFileHasHeaders;
	}

	/**
	 * @return the dataFileHasRecordId
	 */
	public boolean hasDataFileRecordId() {
		return dataFileHasRecordId;
	}

	/**
	 * @param dataFileHasRecordId the dataFileHasRecordId to set
	 */
	public void setDataFileHasRecordId(boolean dataFileHasRecordId) {
		this.dataFileHasRecordId = dataFileHasRecordId;
	}

	/**
	 * @return the weightsDataFileName
	 */
	public String getWeightsDataFileName() {
		return weightsDataFileName;
	}

	/**
	 * @param weightsDataFileName the weightsDataFileName to set
	 */
	public void setWeightsDataFileName(String weightsDataFileName) {
		this.weightsDataFileName = weightsDataFileName;
	}
}
