/*
 * Runs one of three actions on an untyped target, chosen by kind. Kind 0 treats the target as a
 * playback buffer and passes its collected audio to the owning playback. Kind 1 shows the "all
 * members filtered" empty state on a member page. Any other kind runs an AlertFragment callback. A
 * target that does not match its kind fails the cast with a ClassCastException.
 */
package com.pelvivio.nyota

import android.view.View
import com.pelvivio.nyota.ui.settingsPages.ChannelPermissionsMemberPage
import com.brilazo.app.R
import com.brilazo.app.alert_detail.fragment.AlertFragment
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock

class QuickPlaybackBufferRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val buf = target as QuickPlayback.PlaybackBuffer
                // Hands the collected audio back to the playback under the buffer's lock.
                runBlocking(EmptyCoroutineContext) {
                    buf.data.mutex.withLock {
                        // The byte array is built inside the data mutex, so no other code holding
                        // that mutex can run alongside the copy.
                        buf.qpb.bufferFinished(buf.ssrc, buf.data.toByteArray(), buf.start)
                    }
                }
            }
            1 -> {
                val page = target as ChannelPermissionsMemberPage
                // The list is hidden and the empty-state view is shown, so only the filtered
                // message is visible.
                page.binding.channelManagementContainer.filterableRecyclerView.visibility = View.GONE
                page.binding.channelManagementContainer.emptyStateConstraintView.visibility = View.VISIBLE
                page.binding.channelManagementContainer.emptyStateBody.setText(R.string.all_members_filtered_body)
                page.binding.channelManagementContainer.emptyStateTitle.setText(R.string.all_members_filtered_title)
            }
            else -> {
                AlertFragment.`onViewCreated$lambda$1`(target as AlertFragment)
            }
        }
    }
}
