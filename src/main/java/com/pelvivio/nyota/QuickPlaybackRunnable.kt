/*
 * Runs one of three actions on an untyped target, chosen by kind. Kind 0 clears a playback's
 * latest transmission and reports the new status to the connection listener. Kind 1 shows the "no
 * members to add" empty state on a member page. Any other kind slides a search view's root up from
 * below. A target that does not match its kind fails the cast with a ClassCastException.
 */
package com.pelvivio.nyota

import android.animation.AnimatorSet
import android.view.View
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.ui.settingsPages.ChannelPermissionsMemberPage
import com.brilazo.app.R
import com.google.android.material.search.SearchViewAnimationHelper
import com.google.android.material.search.`SearchViewAnimationHelper$3`

class QuickPlaybackRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> { val qp = target as QuickPlayback
                // Drops the last transmission and reports the new status.
                qp.latestBuffer = ByteArray(0)
                qp.latestTransmissionTimestamp = null
                val listener: ClientChannel = qp.listener
                // The status is read after the fields are cleared, so the listener sees the
                // emptied state.
                val status = listener.quickPlaybackStatus()
                listener.connectionListener.quickPlaybackStatusChanged(listener, status)
            }
            1 -> { val page = target as ChannelPermissionsMemberPage
                page.binding.channelManagementContainer.filterableRecyclerView.visibility = View.GONE
                page.binding.channelManagementContainer.emptyStateConstraintView.visibility = View.VISIBLE
                // Same view switch as the filtered case, but with the "no members to add" texts.
                page.binding.channelManagementContainer.emptyStateBody.setText(R.string.no_members_to_add_body)
                page.binding.channelManagementContainer.emptyStateTitle.setText(R.string.no_members_to_add_title)
            }
            else -> { val anim = target as SearchViewAnimationHelper
                val rootView: View = anim.rootView
                // Offsetting by the view's own height starts it just below its resting place. A
                // view with height 0 gets no offset.
                rootView.translationY = rootView.height.toFloat()
                val translateAnimatorSet: AnimatorSet = anim.getTranslateAnimatorSet(true)
                // The listener is attached before start() so it receives the animation's callbacks
                // from the beginning.
                translateAnimatorSet.addListener(`SearchViewAnimationHelper$3`(anim))
                translateAnimatorSet.start()
            }
        }
    }
}
