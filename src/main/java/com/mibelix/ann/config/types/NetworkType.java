/*
 * Lists the three network kinds and maps a name string to one of them.
 */
package com.mibelix.ann.config.types;

public enum NetworkType 
{
    ANN("ANN"),
    PSO("PSO"),
    GENETIC("GENETIC");
    private String name;
    NetworkType(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }

    /**
     * Compares name with each constant's stored string, ignoring case. null or any unmatched
     * string throws a plain Exception.
     */
    public static NetworkType lookup(String name) throws Exception {
        if (NetworkType.ANN.name.equalsIgnoreCase(name)){
            return NetworkType.ANN;
        } else if (NetworkType.PSO.name.equalsIgnoreCase(name)){
            return NetworkType.PSO;
        } else if (NetworkType.GENETIC.name.equalsIgnoreCase(name)){
            return NetworkType.GENETIC;
        }
        throw new Exception("Invalid network type");
    }
}
