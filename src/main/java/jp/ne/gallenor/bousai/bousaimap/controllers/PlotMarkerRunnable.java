package jp.ne.gallenor.bousai.bousaimap.controllers;

import com.google.android.gms.maps.model.LatLng;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.bousaimap.views.MapFragment;

/**
 * Runs on the handler's thread, posted by PlotTimerTask. Plots the stored position with the latest
 * heading.
 */
public class PlotMarkerRunnable implements Runnable {

    public final PlotTimerTask timerTask;

    public PlotMarkerRunnable(final PlotTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        double currentLatitude = G.libPrefs.getDouble(
                "lib_pref_sys_latitude",
                C.Defaults.DOUBLE_ON_PREF);
        double currentLongitude = G.libPrefs.getDouble(
                "lib_pref_sys_longitude",
                C.Defaults.DOUBLE_ON_PREF);
        // Plots only if both coordinates differ from -99999.0.
        if (currentLatitude != C.Defaults.DOUBLE_ON_PREF &&
                currentLongitude != C.Defaults.DOUBLE_ON_PREF) {
            MapFragment fragment = (MapFragment) this.timerTask.orientationListener.activity.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
            if (fragment != null) {
                fragment.callJsPlotCurrentMarker(new LatLng(currentLatitude, currentLongitude), this.timerTask.orientationListener.activity.directionIndex);
            }
        }
        // Cleared whether or not a marker was plotted, so the next heading change starts a fresh
        // timer; a newer pending timer is kept, so the next change can still cancel it.
        if (this.timerTask.orientationListener.delayTimer == this.timerTask.timer) {
            this.timerTask.orientationListener.delayTimer = null;
        }
    }
}
