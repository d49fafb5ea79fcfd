/*
 * Shows and edits one agency's notification preferences inside the settings dialog. The page gets
 * an agency either passed in directly or by looking up the one it already holds by id in the
 * SettingsViewModel. setupView then reads the current member's flags on that agency to show or
 * hide each section and to set the toggles. Toggles the user presses call the view model, and any
 * ActiveCommsApiException goes to handleError. A model must be set before refreshing, and a
 * missing agency sends the dialog back through onBackButton.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.view.View

import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.databinding.AgencyNotificationsSettingsBinding
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding

/**
 * navigator is used only for navigateToAgency; activityListener is used for dialogs, back
 * navigation, preferences and running work on the UI thread.
 */
class AgencyNotificationsSettingsPage(
    dialogBinding: SettingsDialogFragmentBinding,
    val navigator: SettingsDialogFragment,
    val activityListener: SettingsDialogFragment,
    var model: SettingsViewModel?
): SettingsAgencyPage {

    /**
     * Null until prepareForDisplay(agency) sets it; refreshAgency replaces it with the model's
     * copy, or with null if the lookup finds none.
     */
    var agency: CommsAgency? = null

    /**
     * updateBinding swaps this binding, and setupView attaches its listeners to whichever binding
     * is current.
     */
    var binding: AgencyNotificationsSettingsBinding = dialogBinding.agencyNotificationsSettingsView
    /**
     * Asks the model to refresh before reporting; a null code appears as "Error null" through the
     * string template.
     */
    fun handleError(errorCode: String?) {
        model!!.refreshData()
        val text = "Error $errorCode\n\nSomething went wrong, please try again."
        activityListener.createInfoDialog("Error", text, "Okay")
    }

    override fun getId(): PageId
        = PageId.AgencyNotificationsSettings

    override fun onDismiss() {
        binding.layout.visibility = View.GONE
    }

    override fun getTitle(): String
        = "Notification Settings"

    /**
     * Ignores agencies and context and depends on agency already being set; if it is null,
     * refreshAgency goes back, and setupView returns early.
     */
    override fun prepareForDisplay(
        agencies: ArrayList<CommsAgency>,
        context: Context?,
        model: SettingsViewModel?
    ) {
        this.model = model
        refreshAgency()
        binding.layout.visibility = View.VISIBLE
        setupView()
    }

    /**
     * Uses the passed agency as is, with no model lookup, and is the only path that fills in the
     * agency name.
     */
    override fun prepareForDisplay(agency: CommsAgency, context: Context?, model: SettingsViewModel?) {
        this.model = model
        this.agency = agency
        binding.agencyName.text = agency.name
        binding.layout.visibility = View.VISIBLE
        setupView()
    }

    /**
     * Checks agency again because refreshAgency sets it to null when the model no longer has that
     * id.
     */
    override fun refresh() {
        if (agency != null && model != null) {
            refreshAgency()
            if (agency != null) {
                setupView()
            }
        }
    }

    /**
     * Runs setupView again so the new views get their states and listeners.
     */
    override fun updateBinding(binding: SettingsDialogFragmentBinding) {
        this.binding = binding.agencyNotificationsSettingsView
        setupView()
    }

    /**
     * Does nothing without a model; otherwise a null agency or a failed lookup by id both call
     * onBackButton.
     */
    fun refreshAgency() {
        if (model == null) return
        agency?.let {
            agency = model?.getAgencyById(it.id)
            if (agency == null) {
                activityListener.onBackButton()
                return
            }
        } ?: run {
            activityListener.onBackButton()
            return
        }
    }

    fun setupView() {
        // The global switch listener captures this snapshot, while the other listeners read agency
        // at click time.
        val currentAgency = agency ?: return
        val canReceiveNotifications = agency?.myMember?.canReceiveNotifications ?: false
        if (canReceiveNotifications) {
            binding.settings.visibility = View.VISIBLE
            binding.globalNotificationsSwitch.isChecked = true
        } else {
            binding.settings.visibility = View.GONE
            binding.globalNotificationsSwitch.isChecked = false
        }
        // Skips the toggle animation so a state set in code appears immediately.
        binding.globalNotificationsSwitch.jumpDrawablesToCurrentState()
        // Uses the agency as it was when the view was set up
        binding.globalNotificationsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Reached only on user presses, because setting isChecked in code also fires this
                // listener, with isPressed false.
                if (isChecked) {
                    try {
                        val id = currentAgency.id
                        model!!.setNotificationsInAgency(id, true)
                    } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                        handleError(e.code)
                    }
                    binding.settings.visibility = View.VISIBLE
                } else {
                    try {
                        val id = currentAgency.id
                        model!!.setNotificationsInAgency(id, false)
                        // A missing preference, core or sharedPreferences counts as false, so the
                        // alert is shown.
                        val suppressNotificationToggledAlert = activityListener.model.core?.sharedPreferences?.getBoolean("suppressNotificationToggledAlert", false) ?: false
                        if (!suppressNotificationToggledAlert) {
                            // Shown only after the disable call returns, because an exception
                            // jumps straight to handleError.
                            activityListener.runOnUIThread(NotificationToggledAlert(activityListener))
                        }
                    } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                        handleError(e.code)
                    }
                    binding.settings.visibility = View.GONE
                }
            }
        }

        val canJoinChannels = agency?.myMember?.canJoinChannels ?: false
        binding.channelActivityNotificationsSettings.layout.visibility = if (canJoinChannels) View.VISIBLE else View.GONE
        binding.channelActivityNotificationsSettings.layout.setOnClickListener {
            val id = agency!!.id
            // Hides this page first, then fetches a fresh agency by id; if none is found, nothing
            // navigates and the page stays hidden.
            onDismiss()
            model?.getAgencyById(id)?.let {
                navigator.navigateToAgency(PageId.ChannelActivityNotifications, it)
            }
        }

        binding.toneDetectionNotificationsSettings.layout.visibility = if (canJoinChannels) View.VISIBLE else View.GONE
        binding.toneDetectionNotificationsSettings.layout.setOnClickListener {
            val id = agency!!.id
            onDismiss()
            model!!.getAgencyById(id)?.let {
                navigator.navigateToAgency(PageId.ToneDetectionNotifications, it)
            }
        }

        // The bridge row needs both the ability to join channels and admin rights.
        val isAdmin = (canJoinChannels && agency?.myMember?.admin == true)
        binding.activeBridgeNotificationsSettings.layout.visibility = if (isAdmin) View.VISIBLE else View.GONE
        // For example, with subscribers [5, 9] and an admin member with id 9, the toggle is
        // checked; a non-admin member sees it unchecked even if listed.
        val active = (agency?.myMember?.admin == true && agency?.radioBridgeEventSubscribers?.any { it == agency?.myMember?.id } ?: false)
        binding.activeBridgeNotificationsSettings.toggle.isChecked = active
        binding.activeBridgeNotificationsSettings.toggle.jumpDrawablesToCurrentState()
        binding.activeBridgeNotificationsSettings.toggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                try {
                    val id = agency!!.id
                    model!!.setActiveBridgeEventNotifications(id, isChecked)
                } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                    handleError(e.code)
                }
            }
        }

        // The flag controls only whether the row is visible; the toggle state comes from
        // chatMessageNotificationsEnabled, which is false when absent.
        val hasFlag = agency?.hasFlag() ?: false
        binding.incidentHubMessageNotificationsSettings.toggle.isChecked = agency?.myMember?.chatMessageNotificationsEnabled ?: false
        binding.incidentHubMessageNotificationsSettings.toggle.jumpDrawablesToCurrentState()
        binding.incidentHubMessageNotificationsSettings.layout.visibility = if (hasFlag) View.VISIBLE else View.GONE
        binding.incidentHubMessageNotificationsSettings.toggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                try {
                    val id = agency!!.id
                    model!!.setChatMessageEventNotifications(id, isChecked)
                } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                    handleError(e.code)
                }
            }
        }
        // The divider on the last row follows the same canJoinChannels rule as the channel rows
        // above it.
        binding.incidentHubMessageNotificationsSettings.setShowDivider(canJoinChannels)
    }
}
