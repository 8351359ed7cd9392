package com.mibelix.network.layers;

/**
 * Defines multiple properties and connections between layers in the ANN.
 * 
 *
 */
public class Links {
  /** indicates location of first neuron*/
  public int neuronIndex = -1;
  /** indicates location of first weight*/
  public int weightIndex = -1;
  
  /**
   * -1 means not yet set. Layer constructors assign it.
   */
  public int nWeightsPerNeuron = -1;
  
  public GenericLayer previousLayer = null;
  public GenericLayer nextLayer = null;

}
