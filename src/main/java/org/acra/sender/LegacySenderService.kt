/*
 * Work starts only when the acraConfig extra holds a serialized CoreConfiguration. That work runs
 * on a new thread, which logs and then stops the service. A missing extra, unreadable text or an
 * object of another type all end the call without starting anything.
 */
package org.acra.sender

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream

import org.acra.ACRA
import org.acra.config.CoreConfiguration

/**
 * Background service that handles reports on its own thread and stops itself afterwards.
 */
class LegacySenderService : Service() {

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.hasExtra("acraConfig")) {
            val configuration: CoreConfiguration? =
                intent.getStringExtra("acraConfig")?.let {
                    try {
                        // The text is Base64-decoded and read back with Java serialization, and
                        // the stream is closed by use. Any object that is not a CoreConfiguration
                        // yields null.
                        ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))).use { o ->
                            val input = o.readObject()
                            if (input is CoreConfiguration) input else null
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                }
            if (configuration != null) {
                Thread {
                    // An intent without extras gets an empty bundle instead.
                    val bundle = intent.extras ?: Bundle()
                    // This always fails; the error is logged and the service stops
                    try {
                        throw NullPointerException()
                    } catch (e: Exception) {
                        ACRA.log.e(ACRA.LOG_TAG, "", e)
                        stopSelf()
                    }
                }.start()
            }
        }
        // This value is returned whether or not a thread was started; it asks the system to
        // restart the service with the same intent if the process is killed.
        return START_REDELIVER_INTENT
    }

    /**
     * Returning null refuses binding, so the service can only be started.
     */
    override fun onBind(intent: Intent): IBinder? = null
}
