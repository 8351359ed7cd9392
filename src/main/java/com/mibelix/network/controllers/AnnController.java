package com.mibelix.network.controllers;

import com.mibelix.ann.config.NetworkMode;
import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.data.DataRecordsFactory;
import com.mibelix.data.InputDataCollection;
import com.mibelix.data.InputDataRecord;
import com.mibelix.data.OutputDataCollection;
import com.mibelix.data.OutputDataRecord;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.NeuralNetworkFactory;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.model.Weights;
import com.mibelix.network.training.LearningAlgorithm;
import com.mibelix.network.training.LearningAlgorithmType;
import com.mibelix.preprocessor.PreprocessType;
import com.mibelix.preprocessor.Preprocessor;
import com.mibelix.util.Logger;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Drives one network through its configured mode. Setup runs lazily on the first execute, train or
 * predict call, and errors are logged rather than thrown. Fields that could not be built stay
 * null.
 */
public class AnnController {

  /**
   * At least one integer digit and exactly five decimals, e.g. 0.1234567 prints as "0.12346".
   */
  private final DecimalFormat number = new DecimalFormat("##0.00000");

  /**
   * Reference to core context providing access to system configuration and statistics descriptors.
   */
  private final NetworkContext cm;
  private final String networkName;
  private NetworkProperties networkConfig = null;

  /**
   * Last evaluated fitness value for the ANN.
   */
  private double fitness = 0;


  private NeuralNetwork ann;

  /**
   * Input collection
   */
  private InputDataCollection inputRecords = null;

  private TrainingProperties trainingProperties = null;

  private LearningAlgorithm learningAlgorithm = null;
  
  private Statistics statistics = null;

  /**
   * Flag indicating that initialization step has been attempted.  This allows initialization to be done at runtime 
   * since not all elements of learning algorithm, input data set, etc. may be available at time of ANN instantiation.
   */
  private boolean isInitialized = false;

  /**
   * Constructor - requires valid network configuration
   * 
   * @param cm
   * @param networkConfig
   */
  public AnnController(NetworkContext cm, NetworkProperties networkConfig) {
    this.cm = cm;
    this.networkConfig = networkConfig;
    this.networkName = networkConfig.getNetworkName();

    
    // If creation fails, ann is left null, and initialize() tries to create it again on its first
    // run.
    try
    {
      this.ann = NeuralNetworkFactory.create(networkConfig);
    }
    catch(Exception e)
    {
      this.ann = null;
      Logger.getLogger().error("Unable to create ANN (" + this.networkName + "): " + e.toString(), e);
    }
  }


  /**
   * If the file cannot be read, networkConfig stays null, and initialize() reads it again by this
   * name.
   */
  public AnnController(NetworkContext cm, String name) {
    this.cm = cm;
    this.networkName = name;

    try {
      final NetworkProperties networkConfig = new NetworkProperties();

      networkConfig.readFromFile(cm.getSystemConfig().getDataPath(), name);

      this.networkConfig = networkConfig;


      this.ann = NeuralNetworkFactory.create(networkConfig);
    } catch (Exception e) {
      Logger.getLogger().error("Unable to create ANN (" + name + "): " + e.toString(), e);
      this.ann = null;
    }
  }

  /**
   * Autoexecute configured data transformation process
   */
  public void execute() {
    // Initialization is attempted only once. If it failed, later calls do not retry it.
    if (!this.isInitialized) {
      initialize();
    }


    // Nothing runs unless both the configuration and the network exist.
    if (networkConfig != null && ann != null) {

      if (NetworkMode.TRAIN == networkConfig.getMode()) {
        train();
      }

      // PREDICT and VALIDATE share the prediction path. Any other mode only logs completion.
      if (NetworkMode.PREDICT == networkConfig.getMode() || NetworkMode.VALIDATE == networkConfig.getMode()) {
        predict();
      }

      Logger.getLogger().info("Completed: " + networkConfig.getNetworkName());
    }
  }
  
  
  /**
   * Initialize ANN by loading and transforming data set, and configure the learning algorithm (if in training mode).
   * 
   */
  public void initialize() {
    try {
      // Set before any work, so a failure part-way through is not retried by later calls.
      this.isInitialized = true;

      if (networkConfig == null) {
        networkConfig = new NetworkProperties();

        networkConfig.readFromFile(this.cm.getSystemConfig().getDataPath(), this.networkName);
      }
      // Create ANN instance
      if (ann == null) {
        ann = NeuralNetworkFactory.create(networkConfig);
      }

 
      
      // Get number of outputs
      int nOutputs = 0;
      // Target columns are read only in TRAIN and VALIDATE. In PREDICT the file is loaded with
      // zero outputs.
      if (networkConfig.getMode() == NetworkMode.TRAIN || networkConfig.getMode() == NetworkMode.VALIDATE) {
        nOutputs = networkConfig.getnOutputs();
      }


      
      // Assign input records, if necessary
      if (inputRecords == null) {
        // Load new records from the configured file
        inputRecords =
            DataRecordsFactory.loadFromFile(this.cm.getSystemConfig().getDataPath(), networkConfig.getInputDataFileName(),
                networkConfig.getnInputs(), nOutputs, networkConfig.hasDataFileHeaders(), networkConfig.hasDataFileRecordId());
      }
      

      
      // Pre-process inputs
      if (networkConfig.getPreprocessType() != PreprocessType.NONE) {
        // Preprocessing runs only during the one-time initialization. Records supplied later
        // through train(data) or predict(data) are not preprocessed here.
        final Preprocessor p = new Preprocessor(this.inputRecords);

        p.execute(networkConfig);
        p.preprocess(networkConfig);
      }
      
      
      
      // Configure learning algorithm
      if (networkConfig.getMode() == NetworkMode.TRAIN) {
        // Get reference to training properties
        trainingProperties = networkConfig.training();

        // Get reference to global stats descriptor
        statistics = this.cm.getGlobalStatisticsDescriptor();
        
        // Create learning algorithm instance
        learningAlgorithm =
            LearningAlgorithmType.create(trainingProperties.getLearningAlgorithmType(), trainingProperties, statistics);
      }

    } catch (Exception e) {
      Logger.getLogger().error("Unable to complete initialization " + this.networkConfig.getNetworkName(), e);
    }
  }


  /**
   * Train.
   */
  public void train() {
    // Records set by train(data) before the first initialization are kept, and no file is loaded.
    if (!this.isInitialized) {
      initialize();
    }

    Logger.getLogger().debug("Training " + networkConfig.getNetworkName());
    try {
      // Run learning algorithm
      if (inputRecords != null && inputRecords.getNofRecords() > 0) {
        // learningAlgorithm and trainingProperties are assigned only when the mode is TRAIN.
        final boolean normalCompletion = learningAlgorithm.train(ann, inputRecords.getInputData());

        // Weights are saved only when training reports normal completion and the configuration
        // asks for it.
        if (normalCompletion && networkConfig.getTrainingProperties().isSaveWeightsOnFinish()) {
          Weights.save(ann);
        }

        // Fitness is measured on the same records used for training. It is logged but not stored
        // in this.fitness.
        Logger.getLogger().info(
            "Training completed.  Final overall fitness is "
                + number.format(ann.evaluateFitness(inputRecords.getInputData(), trainingProperties.getErrorFunctionType())));
      } else {
        // Reached when there are no records, either null or an empty collection.
        this.cm.getGlobalStatisticsDescriptor().setStatus(Statistics.ERROR);
        Logger.getLogger().error("No training records.");
      }

    } catch (Exception e) {
      Logger.getLogger().error("Unable to process " + networkConfig.getNetworkName(), e);
    }
  }

  /**
   * Predict.
   */
  public OutputDataCollection predict() {

    if (!this.isInitialized) {
      initialize();
    }

    Logger.getLogger().info("Processing " + networkConfig.getNetworkName());
    try {
      if (inputRecords.getNofRecords() > 0) {
        // Feed the entire input collection through the ANN's forward pass and collect the output records.
        final List<OutputDataRecord> outputList = ann.forwardPassList(inputRecords.getInputData());
        final OutputDataCollection outputCollection = new OutputDataCollection(outputList);
        // Write output records to a file
        final String fileName = networkConfig.getNetworkName() + ".results" + ".csv";
        outputCollection.publish(this.cm.getSystemConfig().getDataPath(), fileName);
        // Null is returned instead when there is no input or when processing fails.
        return outputCollection;
      } else {
        this.cm.getGlobalStatisticsDescriptor().setStatus(Statistics.ERROR);
        Logger.getLogger().error("No input records.");
      }
    } catch (Exception e) {
      this.cm.getGlobalStatisticsDescriptor().setStatus(Statistics.ERROR);
      Logger.getLogger().error("Unable to process " + networkConfig.getNetworkName(), e);
    }

    return null;
  }


  /**
   * @return network name
   */
  public String getId() {
    return ann.getName();
  }


  /**
   * Returns the last evaluated fitness; the input record is not used.
   * 
   * @param data
   * @return fitness
   */
  public float evaluate(InputDataRecord data) {
    // Returns the value from the last evaluateFitness call, narrowed to float. It is 0 until that
    // is called.
    return (float) this.fitness;
  }


  /**
   * Evaluate current ANN given input data.
   * 
   * @param data
   * @return fitness
   */
  public double evaluateFitness(InputDataCollection data) {
    // Needs trainingProperties, which is set only when initialized in TRAIN mode.
    this.fitness = ann.evaluateFitness(data.getInputData(), trainingProperties.getErrorFunctionType());

    return this.fitness;
  }


  /**
   * Train ANN given a set of records.
   * 
   * @param data
   */
  public void train(InputDataCollection data) {
    this.inputRecords = data;
    train();
  }


  /**
   * Predict data records.
   * 
   * @param data
   */
  public OutputDataCollection predict(InputDataCollection data) {
    this.inputRecords = data;
    return predict();
  }


  /**
   * Validate ANN given a set of records.
   * 
   * @param data
   */
  public void validate(InputDataCollection data) {
    this.inputRecords = data;
    // Same path as predict, including writing the results file. The returned collection is
    // discarded.
    predict();
  }


  /**
   * Store ANN DNA (weights).
   * 
   * @param isCheckpoint
   */
  public void saveDNA(boolean isCheckpoint) {
    try {
      // Without a created network nothing is saved. Save failures are only logged.
      if (ann != null) {
        Weights.save(ann);
      }
    } catch (Exception e) {
      Logger.getLogger().error("Unable to save DNA. ");
    }
  }


  /**
   * Placeholder for mutating ANN weights; does nothing.
   */
  public void mutate() {
  }


  /**
   * @return current fitness
   */
  public double getFitness() {
    return this.fitness;
  }


  public void print(InputDataCollection data, int nEventsToPrint) {
  }


  /**
   * @return the ann
   */
  public NeuralNetwork getAnn() {
    return ann;
  }


  /**
   * @return the networkConfig
   */
  public NetworkProperties getNetworkConfig() {
    return networkConfig;
  }


  /**
   * @return the dataRecords
   */
  public InputDataCollection getDataRecords() {
    return inputRecords;
  }


  /**
   * @param dataRecords the dataRecords to set
   */
  public void setDataRecords(InputDataCollection dataRecords) {
    this.inputRecords = dataRecords;
  }

}
