/*
 * Builds AnnControllers on copies of the example XOR settings. Each copy is saved under its own
 * network name with extra lines appended, in a temporary folder that is the shared context's data
 * path. Most tests call initialize and train directly and compare the MSE over the loaded records
 * before and after. Others run execute and check the files it writes or the global status. All
 * tests share one NetworkContext and so one global Statistics, which is why some tests reset the
 * fields they check first.
 */
package com.mibelix.network.controllers;

import com.mibelix.ExampleNetworks;
import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.core.NetworkContext;
import com.mibelix.data.InputDataRecord;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.model.Weights;
import com.mibelix.util.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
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
        // Created once for the class, with the temporary folder as both data path and log path.
        cm = ExampleNetworks.context(dir);
    }

    static NetworkProperties config(String name, String... lines) throws Exception {
        return ExampleNetworks.config(dir, name, lines);
    }

    /** The error before and after training. */
    static double[] train(AnnController controller) {
        // initialize comes first so that the records and the network exist before the error is
        // measured; train is then called directly, without execute.
        controller.initialize();
        List<InputDataRecord> data = controller.getDataRecords().getInputData();
        double before = controller.getAnn().evaluateFitness(data, "MSE");
        controller.train();
        return new double[] {before, controller.getAnn().evaluateFitness(data, "MSE")};
    }

    @Test
    void backpropagationWithBiasLowersTheError() throws Exception {
        // 200 epochs of backpropagation from random weights, first updating per record, then
        // batched. Each run only has to lower the error, not reach the target.
        double[] error = train(new AnnController(cm, config("bp", "network.bp.n_epochs=200")));
        assertTrue(error[1] < error[0], error[0] + " -> " + error[1]);
        error = train(new AnnController(cm, config("bpbatched", "network.bp.n_epochs=200", "network.train.batched_learning=true")));
        assertTrue(error[1] < error[0], "batched: " + error[0] + " -> " + error[1]);
    }

    @Test
    void earlyTerminationStartsAfreshOnEachTrainCall() throws Exception {
        // With no learning the error stays put, so each run ends early, but only after an epoch.
        AnnController controller = new AnnController(cm, config("early", "network.bp.learning_rate=0",
                "network.bp.momentum=0", "network.train.stop_early_if_unproductive=1"));
        // The global epoch is reset between the calls. A value above zero after the second call
        // shows that the unproductive count from the first run did not end the second run at once.
        controller.train();
        cm.getGlobalStatisticsDescriptor().setCurrentEpoch(0);
        controller.train();
        assertTrue(cm.getGlobalStatisticsDescriptor().getCurrentEpoch() > 0);
    }

    @Test
    void noTrainingRecordsSetTheErrorStatus() throws Exception {
        // The missing dataset is paired with data smoothing, so preprocessing sees zero records
        // and execute must still end in the ERROR status.
        AnnController controller = new AnnController(cm, config("none", "network.base.data.datasetname=missing.csv",
                "network.preprocess=DATASMOOTHING", "network.preprocess.batch_smoothing=2"));
        // Set to PENDING first, so an ERROR can only come from this execute.
        cm.getGlobalStatisticsDescriptor().setStatus(Statistics.PENDING);
        controller.execute();
        assertEquals(Statistics.ERROR, cm.getGlobalStatisticsDescriptor().getStatus());
    }

    @Test
    void aBadValueStopsTheSettingsFromLoading() {
        // Loading throws rather than falling back to a default: a non-number epoch count gives
        // NumberFormatException, and a misspelt mode gives some exception.
        assertThrows(NumberFormatException.class, () -> config("badnumber", "network.bp.n_epochs=lots"));
        assertThrows(Exception.class, () -> config("badmode", "network.base.mode=Trian"));
    }

    @Test
    void classicRpropLowersTheError() throws Exception {
        // Online RPROP reverts a step whose gradient changes sign, so on XOR it ends where it
        // began. Here every record asks for the same move.
        Files.writeString(dir.resolve("ones.csv"), "0,1,1\n1,0,1\n1,1,1\n");
        // Every record of ones.csv asks for output 1. The batched run goes back to the XOR data,
        // where the error is still expected to fall.
        double[] error = train(new AnnController(cm, config("rprop", "network.base.data.datasetname=ones.csv",
                "network.train.learning_algorithm=RPROP", "network.rprop.mode=0", "network.rprop.n_epochs=10")));
        assertTrue(error[1] < error[0], error[0] + " -> " + error[1]);
        error = train(new AnnController(cm, config("rpropbatched", "network.train.batched_learning=true",
                "network.train.learning_algorithm=RPROP", "network.rprop.mode=0", "network.rprop.n_epochs=10")));
        assertTrue(error[1] < error[0], "batched: " + error[0] + " -> " + error[1]);
    }

    @Test
    void identityActivationFitsALine() throws Exception {
        // The points lie on y = 0.5x + 0.2; for x = 0.5 that is 0.25 + 0.2 = 0.45.
        Files.writeString(dir.resolve("line.csv"), "0,0.2\n0.25,0.325\n0.5,0.45\n0.75,0.575\n1,0.7\n");
        // One input, no hidden layer and no activation leave the output as an input weight times x
        // plus a bias weight. A target of 0 keeps an error target from cutting the 500 epochs
        // short.
        AnnController controller = new AnnController(cm, config("line", "network.base.n_inputs=1",
                "network.base.n_hidden_layers=0", "network.base.neuron.activation_method=NONE",
                "network.base.data.datasetname=line.csv", "network.train.ideal_error_target=0",
                "network.bp.n_epochs=500", "network.bp.learning_rate=0.2", "network.bp.momentum=0"));
        train(controller);
        // The expected {0.5, 0.2} within 0.001 means that getWeights lists the slope before the
        // bias.
        assertArrayEquals(new double[] {0.5, 0.2}, controller.getAnn().getWeights(), 1e-3);
    }

    @Test
    void simulatedAnnealingWithSecondaryLowersTheError() throws Exception {
        // Annealing from 10 down to 2 over 10 cycles of 5 points, with 5 epochs of backpropagation
        // as the secondary algorithm. Only the drop in error is checked.
        double[] error = train(new AnnController(cm, config("sa", "network.train.learning_algorithm=SA",
                "network.train.secondary_learning_algorithm=BP", "network.bp.n_epochs=5", "network.sa.starttemp=10",
                "network.sa.stoptemp=2", "network.sa.ncycles=10", "network.sa.points_per_cycle=5")));
        assertTrue(error[1] < error[0], error[0] + " -> " + error[1]);
    }

    @Test
    void simulatedAnnealingCoolsWhateverTheDecayType() throws Exception {
        NetworkProperties config = config("decay", "network.train.learning_algorithm=SA", "network.sa.starttemp=100",
                "network.sa.stoptemp=1", "network.sa.ncycles=10", "network.sa.points_per_cycle=1");
        // The decay type is set on the loaded settings rather than through a property line, and
        // the cycle count must then stay within ncycles=10.
        config.training().sa().setTempDecayType(2);
        new AnnController(cm, config).train();
        // Geometric cooling from 100 reaches 1 in the ten cycles that the settings ask for.
        assertTrue(cm.getGlobalStatisticsDescriptor().getCurrentTempCycle() <= 10);
    }

    @Test
    void normalizeScalesIntoTheActivationBounds() throws Exception {
        // The inputs span 0 to 10 and -4 to 4, and the outputs span 10 to 30. Mapping each
        // column's minimum to 0 and its maximum to 1 gives 0.5 for both middle inputs and 1 for
        // the last ideal.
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
        // Each batch of 2 records is averaged, so XOR's four records become two. The first pair
        // gives inputs {0, 0.5} and ideal 0.5.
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
        // Run in the default mode, execute saves weights under the name saved. The second
        // controller restores them when it is built, before its own execute, which is what the
        // weight check relies on.
        AnnController trained = new AnnController(cm, config("saved", "network.bp.n_epochs=100"));
        trained.execute();
        AnnController validating = new AnnController(cm, config("saved", "network.base.mode=Validate",
                "network.base.weights.restore=true"));
        assertArrayEquals(trained.getAnn().getWeights(), validating.getAnn().getWeights());
        validating.execute();
        List<String> results = Files.readAllLines(dir.resolve("saved.results.csv"));
        // One results line per XOR record, each of the form RECORDID=id: output [IDEAL=ideal],
        // with the ideal written to five decimals.
        assertEquals(4, results.size());
        assertTrue(results.get(1).matches("RECORDID=R2: [0-9.]+ \\[IDEAL=1.00000]"), results.get(1));
        // The same results published once more, under another name.
        validating.predict().publish(dir.toString(), "again.csv");
        assertEquals(results, Files.readAllLines(dir.resolve("again.csv")));
    }

    @Test
    void printLogsEachWeightOnce() throws Exception {
        StringWriter log = new StringWriter();
        // Logging is switched on and sent to a writer before the network is built, so every line
        // can be read back.
        Logger.loggingEnabled = true;
        Logger.getLogger().setWriter(log);
        NeuralNetwork ann = new AnnController(cm, config("print")).getAnn();
        Weights.print(ann);
        // The expected text is INFO: followed by each weight with a comma before it, ending in
        // CRLF. Finding it shows that all weights appear once, in order, on one line.
        String weights = Arrays.stream(ann.getWeights()).mapToObj(w -> "," + w).collect(Collectors.joining());
        assertTrue(log.toString().contains("INFO: " + weights + "\r\n"), log.toString());
    }
}
