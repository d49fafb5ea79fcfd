package com.pelvivio.nyota.ui.incidentHub

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.nyota.ActiveCommsModule
import com.brilazo.app.R

/**
 * The incident hub row of an alert (AlertFragment adds it with "alert_id"). It marks unread hub
 * messages; tapping the row opens the hub through AlertFragment's container.
 */
class IncidentHubLinkFragment : Fragment(R.layout.incident_hub_link) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val core = ActiveCommsModule.getInstance().incidentHubCore ?: return
        val alertId = requireArguments().getInt("alert_id")
        val viewModel = ViewModelProvider(requireActivity(), IncidentHubViewModelFactory(core))[IncidentHubViewModel::class.java]
        viewModel.setHubByAlertId(alertId)
        val unread = view.findViewById<View>(R.id.incident_hub_unread)
        viewModel.hasUnreadMessages.observe(viewLifecycleOwner) { hasUnread ->
            // The view model is shared by the activity, so the flag counts only for this alert's hub
            val thisHub = viewModel.hub.value?.alertNumericId == alertId
            unread.visibility = if (hasUnread && thisHub) View.VISIBLE else View.GONE
        }
    }
}
