/*
 * Runs GeneticController and PsoController on the example XOR data in a temporary folder and
 * parses their GEN progress lines from a shared log writer, one array per line. assertEvolves then
 * checks that the best value never rises, so lower is better, and that the average changes after
 * the first generation. The tests share one context and one writer, which run clears before each
 * controller.
 */
package com.mibelix.population;

import com.mibelix.ExampleNetworks;
import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.ann.config.types.TrainingProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.data.DataRecordsFactory;
import com.mibelix.network.controllers.AnnController;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.training.LearningAlgorithmType;
import com.mibelix.population.genetic.GeneticController;
import com.mibelix.population.pso.PsoController;
import com.mibelix.util.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Genetic and particle swarm runs on the example's XOR data, read back from their progress log
 * lines.
 */
class PopulationTest {

    /**
     * Example: GEN(3) BEST(0.12 @ 7) AVG(0.3) MIN(0.12) MAX(0.5) gives 3, 0.12, 0.3, 0.12 and 0.5;
     * the number after @ is not captured. A negative or exponent-form value does not match, so its
     * line is left out.
     */
    private static final Pattern PROGRESS = Pattern.compile("GEN\\((\\d+)\\) BEST\\(([0-9.]+) @ \\d+\\) AVG\\(([0-9.]+)\\) MIN\\(([0-9.]+)\\) MAX\\(([0-9.]+)\\)");

    @TempDir
    static Path dir;

    static NetworkContext cm;

    static StringWriter log = new StringWriter();

    @BeforeAll
    static void context() throws Exception {
        cm = ExampleNetworks.context(dir);
        // Enabled and redirected once for the class, so every later log call lands in log.
        Logger.loggingEnabled = true;
        Logger.getLogger().setWriter(log);
    }

    /** Runs the configured controller and returns its progress lines as {generation, best, avg, min, max}. */
    static List<double[]> run(NetworkProperties config) throws Exception {
        // Cleared so that only this run's progress lines are parsed.
        log.getBuffer().setLength(0);
        if (config.training().getLearningAlgorithmType() == LearningAlgorithmType.GENETIC) {
            // Each run gets a fresh Statistics rather than the context's global one.
            new GeneticController(cm, config).execute(new DataRecordsFactory().loadUsingConfig(dir.toString(), config), new Statistics());
        } else {
            new PsoController(cm, config).execute(new DataRecordsFactory().loadUsingConfig(dir.toString(), config), new Statistics());
        }
        List<double[]> progress = new ArrayList<>();
        Matcher m = PROGRESS.matcher(log.toString());
        while (m.find()) {
            double[] line = new double[5];
            for (int i = 0; i < line.length; i++) {
                line[i] = Double.parseDouble(m.group(i + 1));
            }
            progress.add(line);
        }
        return progress;
    }

    /** Each generation after the first is a new population, and the best so far never gets worse. */
    static void assertEvolves(List<double[]> progress) {
        // More than two lines are needed to give at least two steps to compare.
        assertTrue(progress.size() > 2, log.toString());
        for (int i = 1; i < progress.size(); i++) {
            // Index 1 holds the best value; each line's best must be no higher than the line
            // before.
            assertTrue(progress.get(i)[1] <= progress.get(i - 1)[1], log.toString());
        }
        // Generations 0 and 1 must have different averages, so the population was replaced.
        assertNotEquals(progress.get(0)[2], progress.get(1)[2], log.toString());
    }

    @Test
    void geneticRunRandomizesAllButTheFirstMemberAndBreeds() throws Exception {
        // Stored weights for the first member to read.
        new AnnController(cm, ExampleNetworks.config(dir, "genetic", "network.bp.n_epochs=1")).execute();
        List<double[]> progress = run(ExampleNetworks.config(dir, "genetic", "network.base.weights.restore=true",
                "network.train.learning_algorithm=GENETIC", "network.genetic.n_generations=5",
                "network.genetic.population_size=10", "network.genetic.n_pop_leaders=2",
                "network.genetic.log_generation_interval=1"));
        // With the first member restored and the others random, generation 0 must already show a
        // spread between its minimum and maximum.
        assertTrue(progress.get(0)[3] < progress.get(0)[4], log.toString());
        assertEvolves(progress);
    }

    @Test
    void geneticRunOfNoGenerationsEnds() throws Exception {
        // Zero generations produce no progress lines, yet the run still logs its completion.
        assertTrue(run(ExampleNetworks.config(dir, "nogenerations", "network.train.learning_algorithm=GENETIC",
                "network.genetic.n_generations=0", "network.genetic.population_size=4")).isEmpty());
        assertTrue(log.toString().contains("run complete after 0 generations"), log.toString());
    }

    @Test
    void aClonedTrainingConfigurationHasItsOwnPsoSettings() throws Exception {
        TrainingProperties training = ExampleNetworks.config(dir, "psoclone", "network.train.learning_algorithm=PSO",
                "network.pso.n_generations=5").training();
        ((TrainingProperties) training.clone()).pso().setnGenerations(50);
        assertEquals(5, training.pso().getnGenerations());
    }

    @Test
    void particleSwarmMoves() throws Exception {
        // 10 particles over 5 generations, logging every generation, then the same checks as for
        // the genetic run.
        assertEvolves(run(ExampleNetworks.config(dir, "pso", "network.train.learning_algorithm=PSO",
                "network.pso.n_generations=5", "network.pso.population_size=10", "network.pso.log_generation_interval=1")));
    }
}
