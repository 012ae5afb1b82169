/*
 * Turns accelerometer and magnetic-field readings into a 16-point compass index stored in
 * MapActivity.directionIndex. The latest values of each sensor are cloned and kept, and once both
 * exist every further event recomputes the azimuth. When the index changes, the redraw is
 * debounced: the pending Timer is cancelled and a PlotTimerTask is scheduled 150 ms later, and
 * that task posts to the activity's handler to plot the current-position marker.
 */
package jp.ne.gallenor.bousai.bousaimap.controllers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

import jp.ne.gallenor.bousai.bousaimap.C;

// 向きを検出して地図上の位置をマーカーに反映させる
public class OrientationListener implements SensorEventListener {

    public final MapActivity activity;

    /**
     * Null until the first magnetic-field event arrives; a copy is kept because the system may
     * reuse the event's values array.
     */
    public float[] magneticValues;

    /**
     * Null until the first accelerometer event arrives, and copied for the same reason as
     * magneticValues.
     */
    public float[] accelerometerValues;

    /**
     * Holds the Timer of the pending redraw, if any, so the next heading change can cancel it.
     */
    public Timer delayTimer;

    public OrientationListener(final MapActivity activity) {
        this.activity = activity;
        this.magneticValues = null;
        this.accelerometerValues = null;
        this.delayTimer = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) return;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                this.accelerometerValues = event.values.clone();
                break;
            default:
                // Other sensor types return here without recomputing the heading.
                return;
        }
        if (this.magneticValues != null && this.accelerometerValues != null) {
            float[] rotationMatrix = new float[16];
            float[] inclinationMatrix = new float[16];
            float[] outRotationMatrix = new float[16];
            float[] values = new float[3];
            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, this.accelerometerValues, this.magneticValues);
            // Remapping with AXIS_X and AXIS_Z measures the azimuth as if the device were held
            // upright rather than lying flat.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, outRotationMatrix);
            SensorManager.getOrientation(outRotationMatrix, values);
            int newIndex = C.MarkerDirection.UNKNOWN;
            int deg = toAzimuthDegrees(values[0]);
            // 22.5度刻みの16方位に対応
            if (deg >= 348.75 || deg < 11.25) {
                newIndex = C.MarkerDirection.N;
            } else if (deg >= 11.25 && deg < 33.75) {
                newIndex = C.MarkerDirection.NNE;
            } else if (deg >= 33.75 && deg < 56.25) {
                newIndex = C.MarkerDirection.NE;
            } else if (deg >= 56.25 && deg < 78.75) {
                newIndex = C.MarkerDirection.ENE;
            } else if (deg >= 78.75 && deg < 101.25) {
                newIndex = C.MarkerDirection.E;
            } else if (deg >= 101.25 && deg < 123.75) {
                newIndex = C.MarkerDirection.ESE;
            } else if (deg >= 123.75 && deg < 146.25) {
                newIndex = C.MarkerDirection.SE;
            } else if (deg >= 146.25 && deg < 168.75) {
                newIndex = C.MarkerDirection.SSE;
            } else if (deg >= 168.75 && deg < 191.25) {
                newIndex = C.MarkerDirection.S;
            } else if (deg >= 191.25 && deg < 213.75) {
                newIndex = C.MarkerDirection.SSW;
            } else if (deg >= 213.75 && deg < 236.25) {
                newIndex = C.MarkerDirection.SW;
            } else if (deg >= 236.25 && deg < 258.75) {
                newIndex = C.MarkerDirection.WSW;
            } else if (deg >= 258.75 && deg < 281.25) {
                newIndex = C.MarkerDirection.W;
            } else if (deg >= 281.25 && deg < 303.75) {
                newIndex = C.MarkerDirection.WNW;
            } else if (deg >= 303.75 && deg < 326.25) {
                newIndex = C.MarkerDirection.NW;
            } else if (deg >= 326.25 && deg < 348.75) {
                newIndex = C.MarkerDirection.NNW;
            }
            // 値が変われば
            if (newIndex != this.activity.directionIndex) {
                // index更新
                this.activity.directionIndex = newIndex;
                // マーカー再描画をスケジュール
                scheduleDirectionUpdate();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nop
    }

    /**
     * getOrientation gives the azimuth in radians from -π to π. A negative value gets 360 added,
     * so -π/2 (-90°) becomes 270, and the result is then floored, so 123.9 becomes 123.
     */
    public final int toAzimuthDegrees(float radians) {
        double result = (radians >= 0) ? Math.toDegrees(radians) : 360.0 + Math.toDegrees(radians);
        return (int) Math.floor(result);
    }

    /**
     * Cancelling the previous Timer drops its pending redraw, so a burst of changes within 150 ms
     * ends in one redraw with the latest index. The new Timer must be stored before PlotTimerTask
     * is built, because its constructor captures delayTimer.
     */
    public final void scheduleDirectionUpdate() {
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
        }
        this.delayTimer = new Timer(true);
        this.delayTimer.schedule(new PlotTimerTask(this),150L); // 0.15秒の遅延
    }
}
