/*
 * Background thread that periodically stamps the current time on the global Statistics and pushes
 * them to the status and chart windows when those exist. When a run reports complete or target
 * reached, the thread marks it done and skips refreshing while that status holds. The loop ends
 * after terminate is called. The static start creates and starts one instance and ignores later
 * calls.
 */
package com.mibelix.core;

import com.mibelix.gui.ChartFrame;
import com.mibelix.gui.StatusFrame;
import com.mibelix.network.model.Statistics;

public class SyncStatistics extends Thread {

    Statistics globalStats;
    NetworkContext cm;

    private static SyncStatistics thisInstance;

    public SyncStatistics(NetworkContext cm) {
        globalStats = cm.getGlobalStatisticsDescriptor();
        this.cm = cm;
    }

    boolean terminating = false;

    @Override
    public final void run() {
        int waitInterval = 5000;
        int count = 0;

        while (!terminating) {
            try {
                // The first two passes (count 0 and 1) only sleep, so with the starting 5000 ms
                // interval the first refresh comes about 10 seconds in.
                if (count > 1 && !Statistics.TASK_DONE.equalsIgnoreCase(globalStats.getStatus())) {
                    globalStats.setCurrentTime(System.currentTimeMillis());

                    if (StatusFrame.getInstance() != null)
                        StatusFrame.getInstance().refresh(globalStats);

                    if (ChartFrame.getInstance() != null)
                        ChartFrame.getInstance().refresh(globalStats);

                    if (Statistics.COMPLETE.equalsIgnoreCase(globalStats.getStatus()) || Statistics.TARGET_REACHED.equalsIgnoreCase(globalStats.getStatus()))
                        globalStats.setStatus(Statistics.TASK_DONE);

                    // after the initial polls switch to the configured interval
                    if (count == 30)
                        waitInterval = cm.getSystemConfig().getStatusIntervalMsec();

                }

                // Passes sleep 5000 ms until pass 30, about 150 seconds in, when the configured
                // status interval takes over; that switch happens only if pass 30 is not in the
                // done state.
                Thread.sleep(waitInterval);
            } catch (InterruptedException e) {
            }

            count++;
        }

    }

    public void terminate() {
        terminating = true;
        // The interrupt cuts short the current sleep so the loop sees the flag without waiting out
        // the interval; the caught InterruptedException leads straight back to the loop test.
        this.interrupt();
    }

    public static void start(NetworkContext cm) {
        if (thisInstance != null)
            return;

        thisInstance = new SyncStatistics(cm);
        thisInstance.start();
    }

    public static SyncStatistics getInstance() {
        return thisInstance;
    }

}
