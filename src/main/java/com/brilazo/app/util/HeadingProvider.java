package com.brilazo.app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Provides compass heading using the rotation vector sensor.
 * Filters noisy sensor output to prevent erratic compass behavior.
 */
public class HeadingProvider implements SensorEventListener {

    public interface HeadingListener {
        void onHeadingChanged(float heading);
    }

    // Low-pass filter smoothing factor (0..1). Lower = smoother but slower to respond.
    private static final float FILTER_ALPHA = 0.15f;

    // Minimum heading change (degrees) required before notifying listener
    private static final float NOTIFY_THRESHOLD = 0.5f;

    private final SensorManager mSensorManager;
    private final Sensor mRotationVectorSensor;
    private final HeadingListener mListener;
    /**
     * Listener callbacks are always posted to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    // Whether the sensor has been started
    private boolean mStarted = false;

    // Filtered heading (persists across frames for the low-pass filter)
    private float mFilteredHeading = 0;
    /**
     * -999 is outside any real heading; the check below uses < -900 to force the first
     * notification.
     */
    private float mLastNotifiedHeading = -999;
    private boolean mHasReading = false;

    public HeadingProvider(Context context, HeadingListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mListener = listener;

        mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public boolean isAvailable() {
        return mRotationVectorSensor != null;
    }

    /**
     * Start receiving heading updates.
     */
    public void start() {
        // Calling start again does nothing. Without a rotation vector sensor, it never starts.
        if (mStarted || mRotationVectorSensor == null) return;
        // The reset makes the first reading after a restart seed the filter, not blend with a
        // stale heading.
        mHasReading = false;
        mLastNotifiedHeading = -999;
        mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
        mStarted = true;
    }

    /**
     * Stop receiving heading updates.
     */
    public void stop() {
        if (!mStarted) return;
        mSensorManager.unregisterListener(this);
        mStarted = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;

        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        SensorManager.getOrientation(mRotationMatrix, mOrientation);

        // mOrientation[0] is azimuth/yaw in radians (-PI to PI)
        float heading = (float) Math.toDegrees(mOrientation[0]);

        // Normalize to 0..360
        if (heading < 0) heading += 360;

        // Apply low-pass filter to smooth out noise
        if (!mHasReading) {
            mFilteredHeading = heading;
            mHasReading = true;
        } else {
            // Handle the 0-360 wraparound: use shortest angular distance
            float delta = shortestAngleDelta(mFilteredHeading, heading);
            // Filtered 350 with a reading of 10 gives a delta of 20, so the new value is 353, not
            // a swing backwards toward 10.
            mFilteredHeading = mFilteredHeading + FILTER_ALPHA * delta;
            // The addition can pass 360 or drop below 0.
            mFilteredHeading = normalize(mFilteredHeading);
        }

        // Only notify listener if heading changed beyond the threshold
        if (mLastNotifiedHeading < -900 ||
            Math.abs(shortestAngleDelta(mLastNotifiedHeading, mFilteredHeading)) >= NOTIFY_THRESHOLD) {
            mLastNotifiedHeading = mFilteredHeading;
            final float notifyHeading = mLastNotifiedHeading;
            // The value is copied to a local because the field may change before the posted task
            // runs.
            mMainHandler.post(() -> mListener.onHeadingChanged(notifyHeading));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No action needed
    }

    private static float normalize(float degrees) {
        float result = degrees % 360;
        if (result < 0) result += 360;
        return result;
    }

    /**
     * Returns the signed shortest angular distance from 'from' to 'to'.
     * Result is in range [-180, 180) for headings in 0..360.
     */
    private static float shortestAngleDelta(float from, float to) {
        // Adding 540 keeps the operand of % non-negative for inputs in 0..360, since Java's %
        // keeps the dividend's sign. From 350 to 10: 200 - 180 = 20. From 10 to 350: 160 - 180 =
        // -20.
        float diff = (to - from + 540) % 360 - 180;
        return diff;
    }
}
