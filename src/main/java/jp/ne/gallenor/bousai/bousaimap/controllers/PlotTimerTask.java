package jp.ne.gallenor.bousai.bousaimap.controllers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fires once on the delay timer's thread and hands the marker update to the activity's handler.
 */
public class PlotTimerTask extends TimerTask  {

    public final OrientationListener orientationListener;

    /** The listener's timer this task is scheduled on, set just before it is created. */
    public final Timer timer;

    public PlotTimerTask(final OrientationListener listener) {
        super();
        this.orientationListener = listener;
        this.timer = listener.delayTimer;

    }

    @Override
    public void run() {
        // Before onCreate there is no handler, so the update is dropped.
        if (this.orientationListener.activity.handler == null) {
            return;
        }
        this.orientationListener.activity.handler.post(new PlotMarkerRunnable(this));
    }
}
