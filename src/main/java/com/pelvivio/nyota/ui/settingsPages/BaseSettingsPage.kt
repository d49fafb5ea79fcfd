/*
 * Builds the root settings page by deciding which setting sections are available, wiring its
 * switches, text input and navigation rows, and choosing between the marketing view and the
 * settings title. Availability depends on four things: whether the repo reports a licence, the
 * superuser flag, admin membership in any agency, and whether the agency list is empty. Each
 * section becomes a SettingPairSection of Setting flags, and the total of available flags decides
 * what is shown at the end of prepareForDisplay. Clicks and failures are routed back to the
 * SettingsDialogFragment held as navigationListener and baseSettingsListener. Call updateBinding
 * before prepareForDisplay whenever the fragment's binding is replaced, because every view access
 * goes through the stored binding.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.databinding.BaseSettingsNavigationRowBinding
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding
import com.brilazo.app.R
import com.google.android.material.color.MaterialColors
import com.google.android.material.divider.MaterialDividerItemDecoration

/**
 * navigationListener and baseSettingsListener have the same type, and both are used as the owning
 * dialog fragment; the constructor model is the one setNavigationRowUI reads, while
 * prepareForDisplay reads its own model parameter.
 */
class BaseSettingsPage(
    var binding: SettingsDialogFragmentBinding, val navigationListener: SettingsDialogFragment,
    val baseSettingsListener: SettingsDialogFragment, val model: SettingsViewModel) :
    SettingsPage {

    override fun getId(): PageId
        = PageId.BaseSettings
    override fun getTitle(): String
        = "ActiveComms Settings"
    /**
     * Stays null until the first prepareForDisplay call sets up the divider, and is not touched by
     * later calls.
     */
    var agencyNotificationsListHost: RecyclerView? = null
    /**
     * Recomputed at the end of every prepareForDisplay call from the count of available settings.
     */
    var hasAnySettings = false

    /**
     * There is nothing to refresh on this page, so it returns null without doing any work.
     */
    override fun refresh(): Unit? {
        return null
    }

    override fun updateBinding(binding: SettingsDialogFragmentBinding) {
        // Only the reference is swapped; dividerSetupComplete and the stored list host keep their
        // current values.
        this.binding = binding
    }

    /**
     * Set once the divider has been installed, so later prepareForDisplay calls on this instance
     * skip that setup.
     */
    var dividerSetupComplete: Boolean = false

    override fun prepareForDisplay(
        agencies: ArrayList<CommsAgency>,
        context: Context,
        model: SettingsViewModel
    ) {

        // Loop through and set up toggle mappings.  If any of the conditions create enabled toggles, hide the
        // 'new user' dialog.
        val settingPairsForSections = ArrayList<SettingPairSection>()
        val repo: ActiveCommsRepo? = model.core?.repo
        // When there is no core or repo, the user is treated as having no licence, which disables
        // every section gated on it.
        val isRegisteredWithComms = repo?.hasACommsLicense() ?: false

        // Replace any existing decorations on the agency notifications list with a single themed divider
        // that is not drawn after the last item.
        if (!dividerSetupComplete) {
            agencyNotificationsListHost = binding.baseSettingsContents.agencyNotificationsRecyclerView
            // Walks from the last index down so that each removal does not shift the indices still
            // to be visited.
            for (i in agencyNotificationsListHost!!.itemDecorationCount - 1 downTo 0) {
                agencyNotificationsListHost!!.removeItemDecoration(agencyNotificationsListHost!!.getItemDecorationAt(i))
            }
            val divider = MaterialDividerItemDecoration(context, LinearLayoutManager.VERTICAL)
            divider.setLastItemDecorated(false)
            // MaterialDividerItemDecoration takes this thickness in pixels, not dp.
            divider.dividerThickness = 2
            // Uses the theme's borderPrimary attribute, falling back to battalionBlue700 when the
            // theme does not define it.
            val color = MaterialColors.getColor(
                context,
                R.attr.borderPrimary,
                context.resources.getColor(R.color.battalionBlue700, null)
            )
            divider.dividerColor = color
            agencyNotificationsListHost!!.addItemDecoration(divider)
            dividerSetupComplete = true
        }

        // Superuser settings ====== ***************************************************
        if (repo != null && repo.isSuperuser) {
            val superuserSettings = ArrayList<Setting>()
            // Both superuser entries are counted as available whenever this branch runs.
            superuserSettings.add(Setting(true))
            superuserSettings.add(Setting(true))
            settingPairsForSections.add(
                SettingPairSection(
                    binding.baseSettingsContents.superuserSettings,
                    superuserSettings
                )
            )

            // Toggle associations
            binding.baseSettingsContents.audioDebugModeSwitch.isChecked = repo.audioDebugModeEnabled()
            // The listener looks up model.core?.repo when it fires rather than reusing the
            // captured repo, so a missing core at that moment makes the toggle a no-op.
            binding.baseSettingsContents.audioDebugModeSwitch.setOnCheckedChangeListener { _, isChecked ->  model.core?.repo?.setAudioDebugModeEnabled(isChecked)}

            //Address text associations
            // The watcher is kept on the input, as a new page is built each time the base page shows.
            (binding.baseSettingsContents.audioDebugModeAddressInput.getTag(R.id.audioDebugModeAddressInput) as? TextWatcher)
                ?.let { binding.baseSettingsContents.audioDebugModeAddressInput.removeTextChangedListener(it) }
            // The text is set after the old watcher is removed and before the new one is added, so
            // restoring the stored address is not written back to the repo.
            binding.baseSettingsContents.audioDebugModeAddressInput.setText(repo.audioDebugModeAddress())
            val audioDebugAddressWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val newAddress = s.toString()
                    // Fires on every keystroke, so each partial address is stored, including an
                    // empty string when the field is cleared.
                    model.core?.repo?.setAudioDebugModeAddress(newAddress)
                }

                override fun afterTextChanged(s: Editable) {}
            }
            binding.baseSettingsContents.audioDebugModeAddressInput.addTextChangedListener(audioDebugAddressWatcher)
            // Stored under the input's own id so that the next prepareForDisplay can find this
            // watcher and remove it.
            binding.baseSettingsContents.audioDebugModeAddressInput.setTag(R.id.audioDebugModeAddressInput, audioDebugAddressWatcher)
        }

        // Channel management ====== ***************************************************
        // The initial setting we are checking is whether the user is an administrator of any agency.
        val isAdminOnAnyChannel = agencies.stream().anyMatch { agency -> agency.myMember?.admin ?: false }
        val agencySettings = ArrayList<Setting>()
        // Both channel management entries depend only on admin membership in the agencies passed
        // in.
        agencySettings.add(Setting(isAdminOnAnyChannel))
        agencySettings.add(Setting(isAdminOnAnyChannel))
        settingPairsForSections.add(
            SettingPairSection(
                binding.baseSettingsContents.channelManagementSettings,
                agencySettings
            )
        )

        // Operational settings ======  ***************************************************
        // Note that the top level operational settings are limited to administrators.
        val isRegisteredOrAdmin =
            isRegisteredWithComms && (model.core != null && model.core!!.repo.agencies().stream()
                .anyMatch { agency -> agency.myMember?.admin ?: false })
        val operationalMapSettings = ArrayList<Setting>()
        // This check reads the repo's agencies() instead of the agencies parameter. A licensed
        // user who is not an admin gets one available setting out of the two here, because only
        // the second entry is true.
        operationalMapSettings.add(Setting(isRegisteredOrAdmin))
        operationalMapSettings.add(Setting(isRegisteredWithComms))
        settingPairsForSections.add(
            SettingPairSection(
                binding.baseSettingsContents.operationalSettings,
                operationalMapSettings
            )
        )

        // ===== Agency notification settings ======  ***************************************************
        val agencyNotificationsMapSettings = ArrayList<Setting>()
        // The agency notifications entry is available only when at least one agency was passed in.
        agencyNotificationsMapSettings.add(Setting(!agencies.isEmpty()))
        settingPairsForSections.add(
            SettingPairSection(
                binding.baseSettingsContents.agencyNotificationSettings,
                agencyNotificationsMapSettings
            )
        )


        // ===== Unexpected disconnect settings ======  ***************************************************
        val unexpectedDisconnectSettings = ArrayList<Setting>()
        // The unexpected-disconnect entry depends on the licence alone.
        unexpectedDisconnectSettings.add(Setting(isRegisteredWithComms))
        settingPairsForSections.add(
            SettingPairSection(
                binding.baseSettingsContents.unexpectedDisconnect,
                unexpectedDisconnectSettings
            )
        )

        // ===== New overlay settings ======  ***************************************************
        val newOverlayGuideSettings = ArrayList<Setting>()
        // All three overlay guide entries depend on the licence alone, so they count as three
        // settings together.
        newOverlayGuideSettings.add(Setting(isRegisteredWithComms))
        newOverlayGuideSettings.add(Setting(isRegisteredWithComms))
        newOverlayGuideSettings.add(Setting(isRegisteredWithComms))
        settingPairsForSections.add(
            SettingPairSection(
                binding.baseSettingsContents.newOverlay,
                newOverlayGuideSettings
            )
        )

        // Setup table navigation
        setNavigationRowUI(
            binding.baseSettingsContents.toneDetectionRow, R.drawable.siren_signal_01, R.string.conditional_unmuting_settings,
            destination = PageId.ConditionalUnmutingChannels, showBadge = false
        )
        // Every navigation row is wired by setNavigationRowUI, which sets the click handler, icon,
        // label and badge for each one.
        setNavigationRowUI(
            binding.baseSettingsContents.forceMuteRow, R.drawable.siren_users_x, R.string.force_mute_members_setting,
            destination = PageId.SpeakingPermissionChannels, showBadge = false
        )
        setNavigationRowUI(
            binding.baseSettingsContents.channelManagementRow, R.drawable.sliders_01, R.string.channel_management,
            destination = PageId.ChannelManagementChannels, showBadge = false
        )

        // Badge bridge management if any bridge we operate has an available update
        val hasBridgeUpdateAvailable =
            (model.activeBridges.value?.stream()?.anyMatch { bridge ->
                val hasAvailableUpdate =
                    bridge.latestAvailableVersion?.isNotEmpty() == true &&
                            bridge.latestAvailableVersion != bridge.version
                // A bridge counts as updatable when its latestAvailableVersion is non-empty and
                // differs from its version.
                hasAvailableUpdate
            } == true)
        // The badge stays off when activeBridges has no value, because the null result of the
        // chain is not equal to true.
        setNavigationRowUI(
            binding.baseSettingsContents.activeBridgeManagementRow,
            R.drawable.rb_connected,
            R.string.active_bridge_management,
            destination = PageId.ActiveBridgeManagementList,
            showBadge = hasBridgeUpdateAvailable
        )

        // A null LiveData value shows the switch as off.
        binding.baseSettingsContents.disconnectNotificationSwitch.isChecked =
            model.wantsDisconnectNotifications.value == true
        binding.baseSettingsContents.disconnectNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            try {
                // The update goes through the fragment's model rather than this method's model
                // parameter.
                baseSettingsListener.model.updateWantsDisconnectNotifications(isChecked)
            } catch (exception: Exception) {
                Log.e("SettingsDialogFragment", "Failed to update disconnect notification", exception)
                // Show an error message
                baseSettingsListener.createInfoDialog(
                    "Failed to update setting",
                    exception.message ?: "",
                    "OK"
                )

                // Revert the switch state
                baseSettingsListener.runOnUIThread {
                    // Setting isChecked runs this listener again with the previous value, so the
                    // model is asked to store that value as well.
                    binding.baseSettingsContents.disconnectNotificationSwitch.isChecked = !isChecked
                }
            }
        }

        // Each overlay row opens its own flow through the fragment; see loadOverlayGuide and
        // loadOverlayFeedback.
        binding.baseSettingsContents.overlayGuideRow.setOnClickListener { loadOverlayGuide() }
        binding.baseSettingsContents.overlayFeedbackRow.setOnClickListener { loadOverlayFeedback() }

        // Now that we know how many settings we have, see if we should show our initial marketing dialog
        val count = settingPairsForSections.stream().reduce(
            0,
            { x, y ->
                x + y.settings.stream()
                    .reduce(0, { j, setting -> j + if (setting.available) 1 else 0 }, Integer::sum)
            },
            Integer::sum) // For Setting type, define the initial value and the accumulator function

        // count is the number of available Setting flags across all sections. A user with no
        // licence, no agencies and no superuser or admin role gets 0, so the marketing view is
        // shown and the title is hidden. A licensed non-admin with one agency gets 1 from
        // operational, 1 from agency notifications, 1 from disconnect and 3 from the overlay
        // section, for a total of 6.
        hasAnySettings = count > 0
        binding.commsMarketingView.layout.visibility = if (!hasAnySettings) View.VISIBLE else View.GONE
        binding.settingTitle.visibility = if (hasAnySettings) View.VISIBLE else View.GONE
    }

    /**
     * When the row is clicked, the listener's agencies are refreshed from model.agencies and the
     * fragment navigates to the page registered for destination, preparing that page with those
     * agencies (or an empty list) in navigateToPage's callback. If getPageFor returns null, no
     * navigation happens, although the channel management analytics event is still sent when core
     * exists. The icon, label text and badge flag are applied when this is called, not on click.
     */
    fun setNavigationRowUI(
        binding: BaseSettingsNavigationRowBinding,
        iconSource: Int,
        labelSource: Int,
        destination: PageId,
        showBadge: Boolean
    ) {
        binding.root.setOnClickListener {
            val requestedPage = navigationListener.getPageFor(destination)
            // Refreshes the listener's agency list from the model before navigating; the page is
            // prepared with it as the callback of navigateToPage.
            navigationListener.agencies = navigationListener.model.agencies.value
            if (requestedPage != null) {
                navigationListener.navigateToPage(
                    requestedPage
                ) {
                    requestedPage.prepareForDisplay(
                        navigationListener.agencies ?: ArrayList(),
                        navigationListener.requireContext(),
                        navigationListener.model
                    )
                }
            }
            if (destination == PageId.ChannelManagementChannels) {
                // The event is sent only when the constructor model has a core, and it is sent
                // whether or not a page was found.
                if (model.core != null) {
                    val params = HashMap<String, String>()
                    params["Trigger"] = "Settings"
                    ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/ROIP/Interface/ChannelManagementOpened", params, null)
                }
            }
        }
        binding.settingsIcon.setImageResource(iconSource)
        binding.settingsText.setText(labelSource)
        binding.setShowBadge(showBadge)
    }

    /**
     * Opens the overlay guide over the settings.
     */
    fun loadOverlayGuide() {
        navigationListener.runOnUIThread(SettingsDialogFragmentTask(navigationListener))
    }

    /**
     * Asks whether the user likes the new overlay; either answer is recorded and leads on to the
     * written feedback.
     */
    fun loadOverlayFeedback() {
        // The same listener object serves as both answer handlers, so it has to tell the answers
        // apart itself.
        val listener = NewOverlayFeedbackListener(navigationListener)
        navigationListener.runOnUIThread(
            MessageDialogRunnable(navigationListener, "Do you like the new overlay?", "Yes", listener, listener)
        )
    }
}
