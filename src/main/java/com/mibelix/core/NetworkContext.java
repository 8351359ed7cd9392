/*
 * Process-wide singleton holding the system settings, the global Statistics, a sequence counter,
 * and the controllers and network settings that other code registers on it. The first getInstance
 * call creates the instance and runs initialize. initialize loads settings from file when none
 * were passed in and opens a connection manager when those settings enable the database. It then
 * names the global statistics and copies the debug and logging switches into Logger's static
 * fields. terminate closes the connection manager, if any, and the logger.
 */
package com.mibelix.core;

import com.mibelix.ann.config.NetworkProperties;
import com.mibelix.ann.config.SystemProperties;
import com.mibelix.db.ConnectionManager;
import com.mibelix.network.controllers.AnnController;
import com.mibelix.network.model.NeuralNetwork;
import com.mibelix.network.model.NeuralNetworkFactory;
import com.mibelix.network.model.Statistics;
import com.mibelix.population.genetic.GeneticController;
import com.mibelix.population.pso.PsoController;
import com.mibelix.util.Logger;

public class NetworkContext {

    public static final String VERSION = "1.0.0";

    /**
     * Static, and created only when initialize loads settings from file with the database active;
     * otherwise it stays null and terminate skips closing it.
     */
    public static ConnectionManager connMgr = null;

    private SystemProperties systemProperties = null;
    private Statistics globalStats;
    /**
     * Starts at 1; nextSequence hands out 1, 2, 3 and so on, and is synchronized so two threads
     * never receive the same number.
     */
    private int nextSequence = 1;
    private static NetworkContext cm = null;
    private GeneticController geneticController = null;
    private PsoController psoController = null;
    private AnnController annController = null;
    private NetworkProperties networkConfig = null;

    public static NetworkContext getInstance() {
        if (cm == null) {
            cm = new NetworkContext(null);
            cm.initialize();
        }
        return cm;
    }

    public SystemProperties systemProperties() {
        return systemProperties;
    }

    /**
     * The settings passed here are used only when no instance exists yet; a later call with
     * different settings returns the existing instance unchanged.
     */
    public static NetworkContext getInstance(SystemProperties systemProperties) {
        if (cm == null) {
            cm = new NetworkContext(systemProperties);
            cm.initialize();
        }
        return cm;
    }

    private NetworkContext(SystemProperties systemProperties) {
        super();
        this.systemProperties = systemProperties;
    }

    public void initialize() {
        try {

            // Settings given to the constructor are taken as already loaded, so this branch,
            // including the connection manager setup, runs only for the no-argument getInstance.
            if (systemProperties == null) {
                systemProperties = new SystemProperties();
                systemProperties.loadFromFile();

                if (systemProperties.getConnectionConfig().isDbActive())
                    connMgr = new ConnectionManager(systemProperties.getConnectionConfig());
            }

            // Logger's switches are set only after the settings load, so any logging done during
            // the load runs with Logger's previous values.
            globalStats = Statistics.getGlobalStats();
            globalStats.setName(systemProperties.networkName());
            Logger.debug = systemProperties.isDebug();
            Logger.logPath = systemProperties.getLogPath();
            Logger.loggingEnabled = systemProperties.isLoggingEnabled();
            Logger.sysoutEnabled = systemProperties.isSysoutEnabled();

        } catch (Exception e) {
            // Errors are logged and swallowed, so getInstance still returns an instance whose
            // statistics or logging settings may be unset.
            Logger.getLogger().error(e.toString(), e);
        }
    }

    public String getNetworkname() {
        return systemProperties.networkName();
    }

    public SystemProperties getSystemConfig() {
        return systemProperties;
    }

    public synchronized int nextSequence() {
        return nextSequence++;
    }

    public void terminate() {
        if (connMgr != null)
            connMgr.close();

        System.out.println("Bamboo Terminating.");
        Logger.getLogger().close();
    }

    public Statistics getGlobalStatisticsDescriptor() {
        return globalStats;
    }

    public void setGeneticController(GeneticController geneticController) {
        this.geneticController = geneticController;
    }

    public void setPsoController(PsoController psoController) {
        this.psoController = psoController;
    }

    public void setAnnController(AnnController annController) {
        this.annController = annController;
    }

    public void setNetworkConfig(NetworkProperties networkConfig) {
        this.networkConfig = networkConfig;
    }

    public PsoController getPsoController() {
        return psoController;
    }

    public GeneticController getGeneticController() {
        return geneticController;
    }

    public AnnController getAnnController() {
        return annController;
    }

    public NetworkProperties getNetworkConfig() {
        return networkConfig;
    }

    /**
     * Reads the named network's settings from the data path through the singleton cm and builds a
     * new network from them; the settings read here are not stored in the networkConfig field.
     */
    public NeuralNetwork createANN(String name) throws Exception {
        NetworkProperties networkConfig = new NetworkProperties();

        networkConfig.readFromFile(cm.getSystemConfig().getDataPath(), name);

        NeuralNetwork ann = NeuralNetworkFactory.create(networkConfig);

        return ann;
    }

}
