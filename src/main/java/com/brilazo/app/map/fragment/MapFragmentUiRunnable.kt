/*
 * Runs one of five tasks picked by classId, each casting target to its own type: 0 calls
 * MapFragment.runPendingUpdate, 1 and 2 swap view visibility, 3 focuses a SearchView and shows the
 * keyboard if needed, and any other value ends a messaging bind request that took too long.
 */
package com.brilazo.app.map.fragment

import android.util.Log
import com.pelvivio.nyota.ui.incidentHub.viewHolders.AvailableRichMediaViewHolder
import com.pelvivio.nyota.ui.settingsPages.ChannelPermissionsMemberPage
import com.google.android.material.search.SearchView
import com.google.firebase.messaging.WithinAppServiceConnection

/** Runnable shared by several screens; [classId] selects the task. */
class MapFragmentUiRunnable(val target: Any, val classId: Int) : Runnable {

    override fun run() {
        when (classId) {
            0 -> MapFragment.runPendingUpdate(target as MapFragment)
            1 -> {
                val availableRichMediaViewHolder = target as AvailableRichMediaViewHolder
                // Shows the download button and makes the progress indicator INVISIBLE, so it
                // keeps its layout space.
                availableRichMediaViewHolder.binding.downloadFile.setVisibility(0)
                availableRichMediaViewHolder.binding.downloadProgress.setVisibility(4)
            }
            2 -> {
                val channelPermissionsMemberPage = target as ChannelPermissionsMemberPage
                // The list becomes visible and the empty state becomes GONE, so the empty state
                // takes no layout space.
                channelPermissionsMemberPage.binding.channelManagementContainer.filterableRecyclerView.setVisibility(0)
                channelPermissionsMemberPage.binding.channelManagementContainer.emptyStateConstraintView.setVisibility(8)
            }
            3 -> (target as SearchView).requestFocusAndShowKeyboardIfNeeded()
            else -> {
                val bindRequest = target as WithinAppServiceConnection.BindRequest
                val action = bindRequest.intent.getAction()
                // Completing the task with null ends the wait on this request, and trySetResult
                // has no effect if the task already finished.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + action + " Releasing WakeLock.")
                bindRequest.taskCompletionSource.trySetResult(null)
            }
        }
    }
}
