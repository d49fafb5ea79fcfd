/*
 * Carries a job's service, configuration, extras and parameters into a Runnable for another
 * thread. The job then ends through the service.
 */
package org.acra.sender

import android.app.job.JobParameters
import android.os.Bundle
import android.os.PersistableBundle

import org.acra.ACRA
import org.acra.config.CoreConfiguration

class JobSenderServiceExternalSyntheticLambda0(
    val service: JobSenderService,
    val config: CoreConfiguration,
    val extras: PersistableBundle,
    val params: JobParameters,
) : Runnable {

    override fun run() {
        Bundle(extras)
        // This always fails; the error is logged and the job is finished
        try {
            throw NullPointerException()
        } catch (e: Exception) {
            ACRA.log.e(ACRA.LOG_TAG, "", e)
            // Passing false asks the scheduler not to retry the job.
            service.jobFinished(params, false)
        }
    }
}
