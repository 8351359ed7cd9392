/*
 * Maps short configuration codes to training algorithms and builds the matching LearningAlgorithm,
 * also marking which types may serve as a secondary algorithm.
 */
package com.mibelix.network.training;

import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.network.model.Statistics;
import com.mibelix.util.Validate;

/**
 * Enum to configure the Learning Algorithm
 */
public enum LearningAlgorithmType {
    GENETIC("GENETIC", "Genetic", false),
    PARTICLE_SWARM_OPTIMIZATION("PSO", "Particle Swarm Optimization", false),
    BACK_PROPAGATION("BP", "Backpropagation", true),
    RPROP("RPROP", "RPROP", true),
    SIMULATED_ANNEALING("SA", "Simulated Annealing", true),
    NONE("NONE", "None", true);

    /**
     * Short code such as BP that lookups match case-insensitively; getName returns it, not the
     * constant's name().
     */
    private String name;
    private String description;
    /**
     * GENETIC and PARTICLE_SWARM_OPTIMIZATION are the types not allowed as secondary.
     */
    private boolean isAllowedAsSecondary;

    private LearningAlgorithmType(String name,
                                  String description,
                                  boolean isAllowedAsSecondary) {
        this.name = name;
        this.description = description;
        this.isAllowedAsSecondary = isAllowedAsSecondary;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns an allowed secondary type matching the code; genetic matches but is not allowed, so
     * it throws, while a name that Validate.isBlank accepts yields NONE.
     */
    public static LearningAlgorithmType lookupSecondary(String name) throws Exception {
        for (LearningAlgorithmType learningType : values()) {
            if (learningType.name.equalsIgnoreCase(name) &&
                    learningType.isAllowedAsSecondary) {
                return learningType;
            }
        }

        if (!Validate.isBlank(name)) {
            throw new Exception("Invalid secondary Learning Algorithm  setting: " + name);
        }

        //At this point, have a Null or blank name -- set to None
        return LearningAlgorithmType.NONE;
    }


    /**
     * Matches only the short code, so pso finds PARTICLE_SWARM_OPTIMIZATION but its description
     * throws.
     */
    public static LearningAlgorithmType lookup(String name) throws Exception {
        for (LearningAlgorithmType learningType : values()) {
            if (learningType.name.equalsIgnoreCase(name)) {
                return learningType;
            }
        }
        throw new Exception("Invalid learning algorithm type: " + name);
    }


    /**
     * RPROP, BACK_PROPAGATION and SIMULATED_ANNEALING each get their trainer with the given
     * properties and statistics; every other type gets a NoLearningAlgorithm, which takes neither.
     */
    public static LearningAlgorithm create(LearningAlgorithmType type,
                                           TrainingProperties trainingProperties,
                                           Statistics statistics) {
        if (type == LearningAlgorithmType.RPROP) {
            return new RPROP(trainingProperties, statistics);
        } else if (type == LearningAlgorithmType.BACK_PROPAGATION) {
            return new Backpropagation(trainingProperties, statistics);
        } else if (type == LearningAlgorithmType.SIMULATED_ANNEALING) {
            return new SimulatedAnnealing(trainingProperties, statistics);
        } else if (type == LearningAlgorithmType.NONE) {
            return new NoLearningAlgorithm();
        } else {
            return new NoLearningAlgorithm();
        }
    }
}
