/*
 * Builds real StatusFrame and ChartFrame windows, refreshes both from one Statistics object, and
 * reads back the label texts and the chart's series. refresh only queues its updates on the event
 * thread, so the test waits for that queue before reading.
 */
package com.mibelix.gui;

import com.mibelix.network.model.Statistics;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Needs a display; CI runs it under Xvfb.
 */
class FramesTest {

    @Test
    void refreshShowsTheStatistics() throws Exception {
        Statistics stats = new Statistics();
        stats.setName("xor");
        stats.setStatus(Statistics.TRAINING);
        stats.setCurrentEpoch(42);
        stats.setBestFitness(0.125);
        // Times 1000 and 4000 are expected to show as 3 elapsed seconds, both in the status row
        // and as the chart point's x.
        stats.setStartTime(1000);
        stats.setCurrentTime(4000);

        StatusFrame status = new StatusFrame();
        ChartFrame chart = new ChartFrame();
        status.refresh(stats);
        chart.refresh(stats);
        // The empty task is queued after the refresh tasks, so it runs only after they have. When
        // invokeAndWait returns, the labels and the series are updated.
        SwingUtilities.invokeAndWait(() -> { });

        JPanel panel = (JPanel) status.getContentPane().getComponent(0);
        Map<String, String> shown = new HashMap<>();
        // Components alternate name label and value label, so stepping by two pairs up each row.
        for (int i = 0; i < panel.getComponentCount(); i += 2) {
            shown.put(((JLabel) panel.getComponent(i)).getText(), ((JLabel) panel.getComponent(i + 1)).getText());
        }
        assertEquals("xor", shown.get("Name"));
        assertEquals("Training", shown.get("Status"));
        assertEquals("3", shown.get("Elapsed (sec)"));
        assertEquals("42", shown.get("Epoch"));
        assertEquals("0.12500", shown.get("Best Fitness"));

        // The content pane is the ChartPanel itself, and the first series of its one dataset is
        // the series that refresh feeds.
        XYSeries series = ((XYSeriesCollection) ((ChartPanel) chart.getContentPane()).getChart().getXYPlot().getDataset()).getSeries(0);
        assertEquals(1, series.getItemCount());
        assertEquals(3.0, series.getX(0).doubleValue());
        assertEquals(0.125, series.getY(0).doubleValue());
        // dispose also clears both static instances.
        status.dispose();
        chart.dispose();
    }
}
