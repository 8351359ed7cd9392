/*
 * Declares what every network layer exposes: identity, type, input and output counts, bias,
 * activation function and its Links descriptor.
 */
package com.mibelix.network.layers;

import com.mibelix.network.model.ActivationFunction;

/**
 * Declarations for a generic layer in a neural network.
 *
 */
public interface GenericLayer {
  public String getLayerId();
  
  public LayerType getLayerType();
  
  public int getnInputs();

  public int getnOutputs();
  
  /**
   * In the shown layers, a bias counts as present only above HiddenLayer.ZERO_THRESHOLD, and the
   * input layer never has one.
   */
  public boolean hasBias();

  public double getBias();

  public ActivationFunction getActivationFunction();

  public void setActivationFunction(ActivationFunction activationFunction);
  
  public Links getLinks();
}
