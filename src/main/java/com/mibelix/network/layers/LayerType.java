package com.mibelix.network.layers;

/**
 * The role of a layer in the network.
 */
public enum LayerType {
    INPUT_LAYER("Input"),
    HIDDEN_LAYER("Hidden"),
    OUTPUT_LAYER("Output");

    private final String name;

    LayerType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
