/*
 * Routes a view click by classId: 0 goes to MapFragment.onActionClicked, 1 toggles mute on the
 * maximal overlay's bottom channel, and any other value taps row 0 of a media menu bottom sheet.
 */
package com.brilazo.app.map.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.overlay.MaximalOverlayFragment
import com.pelvivio.nyota.ui.incidentHub.MediaMenuBottomSheet

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentMaximalOverlayClickListener(val target: Fragment, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onActionClicked(target as MapFragment, view)
            1 -> {
                val maximalOverlayFragment = target as MaximalOverlayFragment
                // Clicks do nothing while the overlay reports itself disabled.
                if (!maximalOverlayFragment.disabled()) {
                    val radioOverlayViewModel = maximalOverlayFragment.viewModel
                    // The bottom channel may be null, in which case nothing is toggled and no
                    // event is sent.
                    val clientChannel = radioOverlayViewModel.bottomChannel.value as ClientChannel?
                    clientChannel?.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Manual)
                    // The value is read again after the toggle, and the mute-changed event is sent
                    // only when a channel with a non-null channel field is present, passing false
                    // as the second argument.
                    val clientChannel2 = radioOverlayViewModel.bottomChannel.value as ClientChannel?
                    if (clientChannel2?.channel != null) {
                        radioOverlayViewModel.sendChannelMuteChangedEvent(
                            radioOverlayViewModel.bottomChannel.value!! as ClientChannel, false
                        )
                    }
                }
            }
            else -> {
                val mediaMenuBottomSheet = target as MediaMenuBottomSheet
                mediaMenuBottomSheet.onRowTapped(0)
            }
        }
    }
}
