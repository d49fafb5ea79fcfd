/*
 * Each branch casts first and second to the types that branch expects, so a mismatched pair fails
 * with a cast exception. Branch 0 runs a command and then advances a TransactionExecutor queue.
 * Branch 1 performs a rate-limited incident-hub registration. Branch 2 replaces a fragment's
 * adapter list, choosing between per-item and full refresh and whether to scroll. Branch 3
 * finishes a scheduler job. Any other id adds a provider to a LazySet or adds its resolved value.
 */
package androidx.room

import android.app.job.JobParameters
import android.util.Log

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragmentExternalSyntheticLambda14
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.components.LazySet
import com.google.firebase.inject.Provider

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runnable shared by several call sites; [classId] selects which action runs.
 */
class TransactionExecutorExternalSyntheticLambda0(
    val classId: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                val command = first as Runnable
                val executor = second as TransactionExecutor
                try {
                    command.run()
                } finally {
                    // The queue advances even if the command throws, so one failing task does not
                    // stall the tasks after it.
                    executor.scheduleNext()
                }
            }
            1 -> {
                val module = first as ActiveCommsModule
                @Suppress("UNCHECKED_CAST")
                val map = second as Map<String, String>
                val incidentHubCore = module.incidentHubCore
                val debouncer = incidentHubCore.ihRegistrationDebouncer
                // Registration is skipped when it was last run less than 100 ms ago
                if (debouncer.lastCalled + 100 < System.currentTimeMillis()) {
                    // The timestamp is set before the call, so a slow or failing registration
                    // still blocks repeats inside the window.
                    debouncer.lastCalled = System.currentTimeMillis()
                    try {
                        incidentHubCore.activeCommsRepo.registerAndFetchIncidentHubs(map)
                    } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                        Log.e("ActiveCommsNotificationUtil", e.message, e)
                    }
                }
            }
            2 -> {
                val fragment = first as IncidentHubFragment
                @Suppress("UNCHECKED_CAST")
                val list = second as List<ChatMessage>
                val adapter = fragment.adapter
                // Sorting in reverse natural order puts the greatest ChatMessage first, and the
                // first one that passes the filter counts as the latest.
                val currentLatest = ArrayList(adapter.mValues).stream().sorted(Collections.reverseOrder())
                    .filter(IncidentHubFragmentExternalSyntheticLambda14()).findFirst()
                val newLatest = list.stream().sorted(Collections.reverseOrder())
                    .filter(IncidentHubFragmentExternalSyntheticLambda14()).findFirst()
                // Scroll only when the new list brings a different latest message
                val shouldScroll = if (!newLatest.isPresent) {
                    // If the new list has no message that passes the filter, there is no scroll,
                    // even if the current list had one.
                    false
                } else if (!currentLatest.isPresent) {
                    // An adapter with no filtered message yet scrolls as soon as the new list
                    // brings one.
                    true
                } else {
                    newLatest.get() != currentLatest.get()
                }
                val updatedAdapter = fragment.adapter
                var allFound = true
                val changedPositions = ArrayList<Int>()
                for (message in list) {
                    // indexOf relies on ChatMessage equality. A single message missing from the
                    // adapter ends the scan and forces a full refresh.
                    val index = updatedAdapter.mValues.indexOf(message)
                    if (index == -1) {
                        allFound = false
                        break
                    }
                    val existing = updatedAdapter.mValues[index]
                    if (message == existing) {
                        val thumbnailFile = message.thumbnailFile
                        val existingThumbnail = existing.thumbnailFile
                        // Equal messages can still differ in thumbnail. A thumbnail appearing,
                        // disappearing or changing path records the position, e.g. null becoming a
                        // file at index 3 adds 3.
                        val thumbnailChanged = if (thumbnailFile == null) {
                            existingThumbnail != null
                        } else {
                            existingThumbnail == null || thumbnailFile.absolutePath != existingThumbnail.absolutePath
                        }
                        if (thumbnailChanged) {
                            changedPositions.add(index)
                        }
                    }
                }
                // Items can be updated in place only when both lists hold the same messages
                val updateInPlace = allFound && updatedAdapter.mValues.all { list.contains(it) }
                // The list is replaced before any notification, so observers read the new
                // contents.
                updatedAdapter.mValues = CopyOnWriteArrayList(list)
                if (updateInPlace) {
                    // Only positions whose thumbnail changed are signalled; with none recorded,
                    // nothing is notified.
                    for (position in changedPositions) {
                        updatedAdapter.mObservable.notifyItemRangeChanged(position, null, 1)
                    }
                } else {
                    // Any added or removed message falls back to refreshing everything.
                    updatedAdapter.notifyDataSetChanged()
                }
                if (shouldScroll) {
                    fragment.scrollToBottom()
                }
            }
            3 -> {
                val service = first as JobInfoSchedulerService
                val parameters = second as JobParameters
                // Passing false asks the scheduler not to reschedule this job.
                service.jobFinished(parameters, false)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val set = first as LazySet<Any?>
                @Suppress("UNCHECKED_CAST")
                val provider = second as Provider<Any?>
                synchronized(set) {
                    // Locking on the set makes the null check and the add one step. While
                    // actualSet is null the provider is kept for later; once actualSet exists, the
                    // provider's value is added at once.
                    if (set.actualSet == null) {
                        set.providers.add(provider)
                    } else {
                        set.actualSet.add(provider.get())
                    }
                }
            }
        }
    }
}
