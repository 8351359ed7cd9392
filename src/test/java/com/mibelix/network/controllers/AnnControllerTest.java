package com.mibelix.network.controllers;

import com.mibelix.ExampleNetworks;
import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.data.InputDataRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs networks through AnnController as the program does, on data in a temporary data path.
 */
class AnnControllerTest {

    @TempDir
    static Path dir;

    static NetworkContext cm;

    @BeforeAll
    static void context() throws Exception {
        cm = ExampleNetworks.context(dir);
    }

    static NetworkProperties config(String name, String... lines) throws Exception {
        return ExampleNetworks.config(dir, name, lines);
    }

    /** The error before and after training. */
    static double[] train(AnnController controller) {
        controller.initialize();
        List<InputDataRecord> data = controller.getDataRecords().getInputData();
        double before = controller.getAnn().evaluateFitness(data, "MSE");
        controller.train();
        return new double[] {before, controller.getAnn().evaluateFitness(data, "MSE")};
    }

    @Test
    void backpropagationWithBiasLowersTheError() throws Exception {
        double[] error = train(new AnnController(cm, config("bp", "network.bp.n_epochs=200")));
        assertTrue(error[1] < error[0], error[0] + " -> " + error[1]);
    }

    @Test
    void classicRpropLowersTheError() throws Exception {
        // Online RPROP reverts a step whose gradient changes sign, so on XOR it ends where it
        // began. Here every record asks for the same move.
        Files.writeString(dir.resolve("ones.csv"), "0,1,1\n1,0,1\n1,1,1\n");
        double[] error = train(new AnnController(cm, config("rprop", "network.base.data.datasetname=ones.csv",
                "network.train.learning_algorithm=RPROP", "network.rprop.mode=0", "network.rprop.n_epochs=10")));
        assertTrue(error[1] < error[0], error[0] + " -> " + error[1]);
    }

    @Test
    void identityActivationFitsALine() throws Exception {
        Files.writeString(dir.resolve("line.csv"), "0,0.2\n0.25,0.325\n0.5,0.45\n0.75,0.575\n1,0.7\n");
        AnnController controller = new AnnController(cm, config("line", "network.base.n_inputs=1",
                "network.base.n_hidden_layers=0", "network.base.neuron.activation_method=NONE",
                "network.base.data.datasetname=line.csv", "network.train.ideal_error_target=0",
                "network.bp.n_epochs=500", "network.bp.learning_rate=0.2", "network.bp.momentum=0"));
        train(controller);
        assertArrayEquals(new double[] {0.5, 0.2}, controller.getAnn().getWeights(), 1e-3);
    }

    @Test
    void simulatedAnnealingWithSecondaryLowersTheError() throws Exception {
        double[] error = train(new AnnController(cm, config("sa", "network.train.learning_algorithm=SA",
                "network.train.secondary_learning_algorithm=BP", "network.bp.n_epochs=5", "network.sa.starttemp=10",
                "network.sa.stoptemp=2", "network.sa.ncycles=10", "network.sa.points_per_cycle=5")));
        assertTrue(error[1] < error[0], error[0] + " -> " + error[1]);
    }

    @Test
    void normalizeScalesIntoTheActivationBounds() throws Exception {
        Files.writeString(dir.resolve("wide.csv"), "0,-4,10\n5,0,20\n10,4,30\n");
        AnnController controller = new AnnController(cm, config("wide", "network.base.data.datasetname=wide.csv",
                "network.preprocess=NORMALIZE"));
        controller.initialize();
        List<InputDataRecord> data = controller.getDataRecords().getInputData();
        assertArrayEquals(new double[] {0, 0}, data.get(0).inputValues);
        assertArrayEquals(new double[] {0.5, 0.5}, data.get(1).inputValues);
        assertArrayEquals(new double[] {1}, data.get(2).idealValues);
    }

    @Test
    void batchSmoothingAveragesRecords() throws Exception {
        AnnController controller = new AnnController(cm, config("smooth", "network.preprocess=DATASMOOTHING",
                "network.preprocess.batch_smoothing=2"));
        controller.initialize();
        List<InputDataRecord> data = controller.getDataRecords().getInputData();
        assertEquals(2, data.size());
        assertArrayEquals(new double[] {0, 0.5}, data.get(0).inputValues);
        assertArrayEquals(new double[] {0.5}, data.get(0).idealValues);
    }

    @Test
    void validateRestoresTheSavedWeightsAndWritesResults() throws Exception {
        AnnController trained = new AnnController(cm, config("saved", "network.bp.n_epochs=100"));
        trained.execute();
        AnnController validating = new AnnController(cm, config("saved", "network.base.mode=Validate",
                "network.base.weights.restore=true"));
        assertArrayEquals(trained.getAnn().getWeights(), validating.getAnn().getWeights());
        validating.execute();
        List<String> results = Files.readAllLines(dir.resolve("saved.results.csv"));
        assertEquals(4, results.size());
        assertTrue(results.get(1).matches("RECORDID=R2: [0-9.]+ \\[IDEAL=1.00000]"), results.get(1));
    }
}
