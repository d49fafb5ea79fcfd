/*
 * Provides a restartable one-shot timer: each set() drops any pending run and schedules the
 * callback once, minimumCadence milliseconds later, so a burst of calls gives one callback after
 * the last. set and cancel synchronize on the same spacer.
 */
package com.brilazo.app.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    public interface TimerCallback {
        void onCallback();
    }

    public static TimerSpacer getTimer(TimerCallback callback, long minimumCadence) {
        return new TimerSpacer(callback, minimumCadence);
    }

    public static class TimerSpacer {
        private final long mMinimumCadence;
        private final TimerCallback mCallback;

        /**
         * Replaced on each set(); only the latest Timer can still fire.
         */
        private Timer mTimer;

        public TimerSpacer(TimerCallback callback, long minimumCadence) {
            mCallback = callback;
            mMinimumCadence = minimumCadence;
        }

        /**
         * mTimer stays non-null after cancel; a later set() cancels it again before creating a new
         * one.
         */
        public synchronized void cancel() {
            if (mTimer != null) {
                mTimer.cancel();
            }
        }

        /**
         * Example with a cadence of 1000: calls at 0 ms and 300 ms give one callback near 1300 ms.
         */
        public synchronized void set() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the caller's thread.
                    mCallback.onCallback();
                }
            }, mMinimumCadence);
        }
    }

}
