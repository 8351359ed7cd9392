/*
 * Swing window laid out as a two-column grid with one row per entry of LABELS, each value label
 * starting as "-". refresh turns a Statistics object into strings on the calling thread and then
 * sets them on the event thread; the texts array must match LABELS index for index. As in
 * ChartFrame, the constructor registers the window as the static instance and dispose clears it.
 */
package com.mibelix.gui;

import com.mibelix.ann.config.SystemProperties;
import com.mibelix.network.model.Statistics;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Window of label/value pairs showing the global training statistics.
 */
public class StatusFrame extends JFrame {

    /**
     * The order here is the order that refresh fills texts in. A new row needs a value at the same
     * index there, or every later label shows the wrong value.
     */
    private static final String[] LABELS = {"Name", "Network Type", "Learning Type", "Status", "Elapsed (sec)",
            "Epoch", "Generation", "Temperature Cycle", "Temperature", "Best Fitness", "Cycles / sec", "Climb %",
            "Early Terminations", "Last Checkpoint"};

    private static StatusFrame thisInstance;

    private final DecimalFormat number = new DecimalFormat(SystemProperties.DEFAULT_NUMBER_FORMAT);
    private final JLabel[] values = new JLabel[LABELS.length];

    public StatusFrame() {
        super("Bamboo Status");
        // GridLayout(rows, cols, hgap, vgap) gives 14 rows of name and value, 20 px between the
        // columns and 4 px between the rows.
        JPanel panel = new JPanel(new GridLayout(LABELS.length, 2, 20, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < LABELS.length; i++) {
            values[i] = new JLabel("-");
            panel.add(new JLabel(LABELS[i]));
            panel.add(values[i]);
        }
        getContentPane().add(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
        thisInstance = this;
    }

    /**
     * The open status window, or null.
     */
    public static StatusFrame getInstance() {
        return thisInstance;
    }

    @Override
    public void dispose() {
        thisInstance = null;
        super.dispose();
    }

    public void refresh(Statistics stats) {
        // The getters run on the caller's thread and only the label updates are queued. A null
        // network or learning type shows as empty. A last checkpoint of 0 shows as None; otherwise
        // it shows as a time of day, HH:mm:ss, in the default time zone. FramesTest expects the
        // default number format to show 0.125 as 0.12500.
        final String[] texts = {stats.getName(),
                stats.getNetworkType() == null ? "" : stats.getNetworkType().getName(),
                stats.getLearningType() == null ? "" : stats.getLearningType().getDescription(),
                stats.getStatus(),
                String.valueOf(stats.getElapsedTimeSec()),
                String.valueOf(stats.getCurrentEpoch()),
                String.valueOf(stats.getCurrentGeneration()),
                String.valueOf(stats.getCurrentTempCycle()),
                number.format(stats.getCurrentTemperature()),
                number.format(stats.getBestFitness()),
                number.format(stats.getCyclesPerSec()),
                number.format(stats.getClimbPercent()),
                String.valueOf(stats.getEarlyTermination()),
                stats.getLastCheckpoint() == 0 ? "None" : new SimpleDateFormat("HH:mm:ss").format(new Date(stats.getLastCheckpoint()))};
        SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < texts.length; i++) {
                values[i].setText(texts[i]);
            }
        });
    }
}
