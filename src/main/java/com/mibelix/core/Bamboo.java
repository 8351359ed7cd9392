/*
 * Entry point that loads the system settings through the NetworkContext singleton, reads the named
 * network's properties from the data path, records the network and learning types in the shared
 * global Statistics, and then hands control to one of three controllers chosen by the learning
 * algorithm. The genetic and particle swarm controllers are given records loaded here and the
 * statistics, while AnnController.execute() is called with no arguments. With a display, the chart
 * and status windows open first. Headless runs terminate the context themselves once the
 * controller returns.
 */
package com.mibelix.core;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.data.DataRecordsFactory;
import com.mibelix.gui.ChartFrame;
import com.mibelix.gui.StatusFrame;
import com.mibelix.network.controllers.AnnController;
import com.mibelix.network.model.Statistics;
import com.mibelix.network.training.LearningAlgorithmType;
import com.mibelix.population.genetic.GeneticController;
import com.mibelix.population.pso.PsoController;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Starts the program: reads ./config/bamboo.properties and the network named there, then trains,
 * predicts or validates it. With a display, closing the status window ends the program.
 */
public class Bamboo {

    public static void main(String[] args) throws Exception {
        final NetworkContext cm = NetworkContext.getInstance();
        final String dataPath = cm.getSystemConfig().getDataPath();

        final NetworkProperties config = new NetworkProperties();
        config.readFromFile(dataPath, cm.getNetworkname());
        // The settings are stored on the shared context as well as passed to the controller, so
        // code that reaches them through cm sees the same object.
        cm.setNetworkConfig(config);

        final Statistics stats = cm.getGlobalStatisticsDescriptor();
        final LearningAlgorithmType type = config.training().getLearningAlgorithmType();
        stats.setNetworkType(config.getNetworkType());
        stats.setLearningType(type);

        // This one flag decides both whether windows open and whether main terminates the context
        // at the end; with a display main returns, but the shown frames keep the process alive
        // until the status window is closed.
        final boolean headless = GraphicsEnvironment.isHeadless();
        if (!headless) {
            new ChartFrame();
            new StatusFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // SyncStatistics is stopped before the context is terminated. System.exit is
                    // needed because the chart frame and the Swing threads would otherwise keep
                    // the JVM running.
                    SyncStatistics.getInstance().terminate();
                    cm.terminate();
                    System.exit(0);
                }
            });
            SyncStatistics.start(cm);
        }

        // Only GENETIC and PARTICLE_SWARM_OPTIMIZATION load records here through
        // DataRecordsFactory; any other type falls through to AnnController.
        if (type == LearningAlgorithmType.GENETIC) {
            final GeneticController controller = new GeneticController(cm, config);
            cm.setGeneticController(controller);
            controller.execute(new DataRecordsFactory().loadUsingConfig(dataPath, config), stats);
        } else if (type == LearningAlgorithmType.PARTICLE_SWARM_OPTIMIZATION) {
            final PsoController controller = new PsoController(cm, config);
            cm.setPsoController(controller);
            controller.execute(new DataRecordsFactory().loadUsingConfig(dataPath, config), stats);
        } else {
            final AnnController controller = new AnnController(cm, config);
            cm.setAnnController(controller);
            controller.execute();
        }

        // A headless run has no window whose closing could terminate the context, so it is done
        // here once the chosen controller's execute returns.
        if (headless) {
            cm.terminate();
        }
    }
}
