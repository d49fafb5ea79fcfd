/*
 * Runnable that loads stock ringtones off the UI thread for the activity.
 */
package com.brilazo.app.shared

class LoadStockRingtonesRunnable(private val activity: Active911Activity) : Runnable {
    override fun run() {
        activity.loadStockRingtonesSafely()
    }
}
