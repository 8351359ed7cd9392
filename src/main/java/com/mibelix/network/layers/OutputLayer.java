package com.mibelix.network.layers;

import com.mibelix.network.model.ActivationFunction;

/**
 * Declarations for an output layer in a neural network.
 *
 */
public class OutputLayer implements GenericLayer {
  
  /** Unique identifier for this layer */
  private final String layerId;
  
  /** Number of inputs */
  private final int nInputs;

  /** Number of actors. */
  private final int nNeurons;
 
  private boolean hasBias;
  
  /** Bias input */
  private double bias;

  /**
   * Replaced by OUTPUT_LAYER in the constructor, so this initial value is never observed.
   */
  private LayerType layerType = LayerType.HIDDEN_LAYER;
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
  public OutputLayer(String id, int nInputs, int nNeurons, ActivationFunction af, double bias) {
    layerId = id;
    this.nInputs = nInputs;
    this.nNeurons = nNeurons;
    activationFunction = af;
    this.bias = bias;
    layerType = LayerType.OUTPUT_LAYER;
    
    // Bias is considered present when its value is above the zero threshold.
    this.hasBias = bias > HiddenLayer.ZERO_THRESHOLD;

    
    // Initialize link descriptor
    links = new Links();
    // E.g. 10 inputs with bias 1.0 gives 11 weights per neuron. With bias 0 it gives 10.
    links.nWeightsPerNeuron = nInputs + (hasBias ? 1 : 0);
  }

  /**
   * @return layer type
   */
  @Override
  public LayerType getLayerType() {
    return layerType;
  }

  /**
   * @return Unique identifier for this layer
   */
  @Override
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
    return bias;
  }
  
  @Override
  public ActivationFunction getActivationFunction() {
    return activationFunction;
  }

  @Override
  public void setActivationFunction(ActivationFunction activationFunction) {
    this.activationFunction = activationFunction;
  }
  
  @Override
  public Links getLinks() {
    return links;
  }
 }
