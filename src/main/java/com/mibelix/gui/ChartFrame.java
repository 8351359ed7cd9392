/*
 * Swing window holding a JFreeChart line chart whose single series gets one (elapsed seconds, best
 * fitness) point per refresh call. The constructor shows the window and records it as the static
 * instance, and dispose clears that instance, so getInstance returns null once the window is gone.
 */
package com.mibelix.gui;

import com.mibelix.network.model.Statistics;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Line chart of the best fitness against the elapsed seconds, one point per refresh.
 */
public class ChartFrame extends JFrame {

    private static ChartFrame thisInstance;

    private final XYSeries series = new XYSeries("Best Fitness");

    public ChartFrame() {
        super("Bamboo Chart");
        setContentPane(new ChartPanel(ChartFactory.createXYLineChart("Best Fitness", "Elapsed (sec)", "Fitness",
                new XYSeriesCollection(series))));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
        // Assigned last, after the chart is set up and shown, so getInstance returns a frame that
        // is ready to refresh.
        thisInstance = this;
    }

    /**
     * The open chart window, or null.
     */
    public static ChartFrame getInstance() {
        return thisInstance;
    }

    @Override
    public void dispose() {
        thisInstance = null;
        super.dispose();
    }

    public void refresh(Statistics stats) {
        final long elapsed = stats.getElapsedTimeSec();
        final double fitness = stats.getBestFitness();
        // The values are read on the calling thread and only the series change runs on the event
        // thread, because adding to the series redraws the chart. With start 1000 and current
        // 4000, FramesTest expects the point (3, fitness).
        SwingUtilities.invokeLater(() -> series.add(elapsed, fitness));
    }
}
