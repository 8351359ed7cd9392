package com.mibelix.network.layers;

import com.mibelix.network.model.ActivationFunction;

/**
 * Declarations for the first visible layer in a neural network.
 * This class only serves to define the structure of the input layer (its activation function and number of inputs and outputs)
 * and to buffer the input feature vector for the layer.
 * 
 *
 */
public class InputLayer implements GenericLayer {
  
  /** Unique identifier for this layer */
  private final String layerId;
  
  /** Number of features (input data elements) */
  private final int nInputs;
  
  /** Number of sensor soma fed by the input features. */
  private int nNeurons;

  /** Input type */
  private LayerType layerType = LayerType.HIDDEN_LAYER;

  /** Activation function for sensor neurons */
  private ActivationFunction activationFunction;
  
  /** Input layer has no bias */
  private boolean hasBias = false;
  
  // For the inputs layer, this structure is not used for the specification of weighted input links.
  private Links links;
    
  /**
   * Constructor
   * @param id
   * @param nInputs
   * @param af
   */
  public InputLayer(String id, int nInputs, ActivationFunction af) {
    // Holds no weights. It only describes its shape and buffers the feature vector.
    layerId = id;
    this.nInputs = nInputs;
    // One sensor neuron per feature, so a 4-feature input has 4 outputs.
    this.nNeurons = nInputs; //  Number of neural outputs equals number of inputs
    activationFunction = af;    
    // Overrides the HIDDEN_LAYER field initializer, so this layer always reports INPUT_LAYER.
    layerType = LayerType.INPUT_LAYER;
    
    // Initialize link descriptor
    links = new Links();
    links.nWeightsPerNeuron = 0; // Input layer has no inbound links.
  }
  
  @Override
  public LayerType getLayerType() {
    return layerType;
  }

  @Override
  /**
   * @return Unique identifier for this layer
   */
  public String getLayerId()
  {
    return layerId;
  }
  
  @Override
  public int getnInputs() {
    return nInputs;
  }

  /**
   * @return Number of output neurons for this layer
   */
  public int getnOutputs()
  {
    return nNeurons;
  }
  
  @Override
  public boolean hasBias() {
    return hasBias;
  }

  /**
   * Returns bias value.
   */
  @Override
  public double getBias() {
    // Always 0, matching hasBias() being false.
    return 0; // This layer has no bias
  }
  
  @Override
  public ActivationFunction getActivationFunction() {
    return activationFunction;
  }

  @Override
  public void setActivationFunction(ActivationFunction activationFunction) {
    this.activationFunction = activationFunction;
  }  

  /**
   * Number of weighted inputs per neuron; always zero for the input layer.
   */
  public int getnWeightsPerNeuron() {
    return 0;
  }

  /**
   * Get base index for the base of all weights for this layer
   */
  public int getWeightBaseIndex() {
    // -1 marks the absence of weights, the same unset value Links uses.
    return -1; // Input layer has no inbound weights    
  }
  
  /**
   * Set weightBase index for all neurons in this layer
   * @param weightBaseIndex
   */
  
  public void setWeightBaseIndex(int weightBaseIndex) {
    // Input layer has nothing to do here. 
  }

  
  /**
   * Null until setInputs is called.
   */
  private double data[] = null;
  
  /**
   * Set inputs to the first visible layer
   * @param inputValues
   */
  public void setInputs(double[] inputValues) {
    // Stores the caller's array itself. Later changes to that array show up in getOutputs().
    data = inputValues;
  }

  /**
   * Get the buffered input values
   * @return vector of neuron outputs
   */
  public double[] getOutputs() {
    return data;
  }

  @Override
  public Links getLinks() {
    return links;
  }

}
