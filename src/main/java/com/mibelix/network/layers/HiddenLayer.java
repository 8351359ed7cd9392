package com.mibelix.network.layers;

import com.mibelix.network.model.ActivationFunction;

/**
 * Declarations for a hidden layer in a neural network.
 *
 */
public class HiddenLayer implements GenericLayer {
  /** Constant for determining when floating point is treated as zero. */
  public static final double ZERO_THRESHOLD = 0.000000001;
  
  /** Unique identifier for this layer */
  private final String layerId;
  
  /** Number of inputs */
  private final int nInputs;

  /** Number of output neurons in current layer */
  private final int nNeurons;
  
  // Flag set to indicate whether a bias neuron should be used.
  private boolean hasBias = false;
  /** Bias input */
  private double bias;

  /**
   * Always HIDDEN_LAYER for this class.
   */
  private LayerType layerType;
  private ActivationFunction activationFunction;
  
  // Maintains information about weighted input links.
  private Links links;
  
  /**
   * Constructor
   * 
   * @param id
   * @param nInputs
   * @param nNeurons
   * @param af
   * @param bias
   */
  public HiddenLayer(String id, int nInputs, int nNeurons, ActivationFunction af, double bias) {
    // A bias at or below ZERO_THRESHOLD, including any negative value, means no bias neuron. E.g.
    // bias 0.5 with 3 inputs gives 4 weights per neuron; bias 0 gives 3.
    layerId = id;
    this.nInputs = nInputs;
    this.nNeurons = nNeurons;
    activationFunction = af;
    this.bias = bias;
    layerType = LayerType.HIDDEN_LAYER;
    
    // Bias is considered present when its value is above the zero threshold.
    hasBias = bias > ZERO_THRESHOLD;

    // Initialize link descriptor
    links = new Links();
    // The extra weight per neuron belongs to the bias input.
    links.nWeightsPerNeuron = nInputs + (hasBias ? 1 : 0);
  }

  /**
   * @return layer type
   */
  public LayerType getLayerType() {
    return layerType;
  }

  /**
   * @return Unique identifier for this layer
   */
  public String getLayerId()
  {
    return layerId;
  }
  
  /**
   * @return number of inputs to this layer
   */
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
  
  /**
   * Returns bias value.
   */
  public double getBias() {
    // Returns the configured value even when hasBias() is false.
    return bias;
  }

  /**
   * This layer has a bias neuron
   */
  public boolean hasBias() {
    return hasBias;
  }

  /**
   * Activation function for neurons in this layer
   */
  public ActivationFunction getActivationFunction() {
    return activationFunction;
  }

  /**
   * Set activation function for all neurons in this layer.
   * @param activationFunction
   */
  public void setActivationFunction(ActivationFunction activationFunction) {
    this.activationFunction = activationFunction;
  }  
  
  @Override
  public Links getLinks() {
    return links;
  }
 }
