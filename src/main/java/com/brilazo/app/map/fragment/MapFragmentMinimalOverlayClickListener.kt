/*
 * Routes a view click by classId: 0 goes to MapFragment.onControlClicked, and any other value
 * treats the target as the minimal overlay and opens the next screen from it. That path first
 * checks microphone permission and may stop there to request it. Otherwise the view model's
 * expanded state decides between opening a channel select dialog and opening the maximal overlay,
 * and only the maximal overlay reports an expansion event to analytics.
 */
package com.brilazo.app.map.fragment

import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelvivio.nyota.overlay.ExpandedState
import com.pelvivio.nyota.overlay.MaximalOverlayFragment
import com.pelvivio.nyota.overlay.MinimalOverlayFragment
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentMinimalOverlayClickListener(val target: Fragment, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onControlClicked(target as MapFragment, view)
            else -> {
                val minimalOverlayFragment = target as MinimalOverlayFragment
                val activity = minimalOverlayFragment.requireActivity()
                // Ask for microphone access unless the user refused it before
                if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0 && !activity.getSharedPreferences("CommsPreferenceUtil", 0).getBoolean("android.permission.RECORD_AUDIO" + "_refused", false)) {
                    // z is true only when the permission key was stored as true in the same
                    // preferences file; it is false when the key is absent.
                    val z = activity.getSharedPreferences("CommsPreferenceUtil", 0).getBoolean("android.permission.RECORD_AUDIO", false)
                    // A request is made when the system says a rationale should be shown or z is
                    // false; otherwise the click continues with the permission still missing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.RECORD_AUDIO") || !z) {
                        minimalOverlayFragment.permissions.askForPermission(minimalOverlayFragment.requireActivity(), false)
                        // Returning here means no screen opens on this click.
                        return
                    }
                }
                val expandedState = minimalOverlayFragment.viewModel.expandedState
                val expandedState2 = ExpandedState.ChannelSelectFragment
                val radioOverlayViewModel = minimalOverlayFragment.viewModel
                // In the channel-select state the channel dialog opens instead of the maximal
                // overlay, and no expansion event is sent.
                if (expandedState == expandedState2) {
                    val parentFragmentManager = minimalOverlayFragment.parentFragmentManager
                    // Reset to null before the dialog opens, and the view model then becomes the
                    // dialog's listener.
                    radioOverlayViewModel.channelBeingReplaced = null
                    val channelSelectDialogFragment = ChannelSelectDialogFragment()
                    channelSelectDialogFragment.listener = radioOverlayViewModel
                    radioOverlayViewModel.navigator.navigateTo(channelSelectDialogFragment, parentFragmentManager, "ChannelSelectFragment")
                    return
                }
                radioOverlayViewModel.navigator.navigateTo(MaximalOverlayFragment(), minimalOverlayFragment.parentFragmentManager, "MaximalOverlayFragment")
                val mixpanelAnalyticsListener = radioOverlayViewModel.core.analyticsListener
                // The analytics listener is optional, and the expansion event is skipped when it
                // is null.
                if (mixpanelAnalyticsListener != null) {
                    mixpanelAnalyticsListener.sendOverlayExpansionEvent(true)
                }
            }
        }
    }
}
