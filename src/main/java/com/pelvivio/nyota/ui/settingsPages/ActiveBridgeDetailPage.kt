/*
 * Shows one bridge's details (name, agency, MAC, online status, firmware version, input channels)
 * inside the settings dialog, together with a box that offers, tracks or reports a firmware
 * update. prepareForDisplay copies the selected bridge from the shared SettingsViewModel, loads
 * colours and strings, and starts a repeating Timer whose callbacks replace the bridge and its
 * current update attempt and ask the dialog to redraw. refreshViews then derives one
 * BridgeManagementUpdateUIState from the bridge's version, the latest available version and the
 * attempt's status, and shows or hides the update controls from it. The update buttons go through
 * requestRemoteUpdate, which checks several preconditions before asking the model to start the
 * update. The timer lives on the model, so onDismiss and the not-found path must cancel and clear
 * it.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.Log
import android.view.View
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.ActiveBridge
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CurrentUpdateAttempt
import com.pelvivio.nyota.databinding.ActiveBridgeManagementDetailViewBinding
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding
import com.brilazo.app.R
import com.google.android.material.color.MaterialColors
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.time.Duration.Companion.seconds

/**
 * Acts as the click listener of its own "bridge not found" dialog, so onClick below handles only
 * that dialog's OK button.
 */
class ActiveBridgeDetailPage(var model: SettingsViewModel, private val activityListener: SettingsDialogFragment, private var binding: ActiveBridgeManagementDetailViewBinding) : SettingsPage,
    DialogInterface.OnClickListener {
    override fun getId(): PageId
        = PageId.ActiveBridgeManagementDetail
    override fun getTitle(): String
        = ""

    /**
     * Copied from model.selectedBridge and replaced by each successful refresh; every view method
     * returns early while it is null.
     */
    var bridge: ActiveBridge? = null
    /**
     * Stays null until a fetch returns; refreshViews treats null as "no attempt", which for an
     * out-of-date bridge means the update can be offered.
     */
    var updateAttempt: CurrentUpdateAttempt? = null
    /**
     * Converted to milliseconds and used as the Timer period, so the server is polled every 10,000
     * ms.
     */
    val interval = 10.seconds // refresh bridge data from server this often

    var onlineColor = Color.GREEN // Color when bridge is online
    var offlineColor = Color.RED // Color when bridge is offline
    /**
     * These strings start empty and are filled from resources in prepareForDisplay, so they must
     * not be shown before that call.
     */
    var noChannel = ""
    var unpaired = ""
    var bridgeNotFoundTitle = ""
    var bridgeNotFoundBody = ""
    var ok = ""

    /**
     * Both border colours are resolved once, from the context of the binding given to the
     * constructor, with a fixed colour as fallback when the theme attribute is missing.
     */
    val errorBorderColor = MaterialColors.getColor(binding.bridgeUpdateBox.context, R.attr.borderError, binding.bridgeUpdateBox.context.resources.getColor(R.color.error600, null))
    val standardBorderColor = MaterialColors.getColor(binding.bridgeUpdateBox.context, R.attr.borderTertiary, binding.bridgeUpdateBox.context.resources.getColor(R.color.battalionBlue800, null))

    /**
     * Must run before the page is shown: it sets the colours and strings that refreshViews and the
     * not-found dialog use, and it is the only place the refresh timer is started.
     */
    override fun prepareForDisplay(agencies: ArrayList<CommsAgency>, context: Context, model: SettingsViewModel) {
        this.model = model
        bridge = model.selectedBridge
        onlineColor = MaterialColors.getColor(context, R.attr.borderSuccess, context.resources.getColor(R.color.success300, null))
        offlineColor = MaterialColors.getColor(context, R.attr.borderError, context.resources.getColor(R.color.error400, null))
        noChannel = context.resources.getString(R.string.none)
        unpaired = context.resources.getString(R.string.unpaired)
        bridgeNotFoundBody = context.resources.getString(R.string.bridge_not_found_text)
        bridgeNotFoundTitle = context.resources.getString(R.string.bridge_not_found_title)
        ok = context.resources.getString(R.string.ok)
        // Local copy so the null check holds even if a callback replaces bridge meanwhile.
        val b = bridge
        if (b != null) {
            refreshViews()
            // For the 10-second interval this is 10000, the fixed-rate period passed to the Timer.
            val i = interval.inWholeMilliseconds

            // Successful or not found callbacks for bridge refresh task.
            // These should run on a background thread.
            val onSuccess: (ActiveBridge) -> Unit = { newData ->
                bridge = newData
                this.model.selectedBridge = bridge
                activityListener.refreshOnUIThread()
                bridge?.let { b ->
                    this.model.fetchCurrentUpdateAttempt(b, {
                        // Stored before the redraw request so that refreshViews reads the new
                        // status.
                        updateAttempt = it
                        activityListener.refreshOnUIThread()
                    }, {
                        Log.e(this.javaClass.getSimpleName(), "CurrentUpdateAttempt fetch error", it)
                    })
                }
            }
            // Only a NOT_FOUND API error stops polling and shows a dialog; any other error is
            // logged and the timer keeps running.
            val onError: (e: Exception) -> Unit = { e ->
                Log.e(this.javaClass.getSimpleName(), "Bridge refresh error", e)
                if (e is ActiveCommsRepo.ActiveCommsApiException && e.code == ActiveCommsRepo.ActiveCommsApiException.NOT_FOUND_ERROR) {
                    // cancel timer before showing dialog
                    this.model.bridgeTimer?.cancel()
                    // Cleared as well as cancelled so that a later prepareForDisplay sees null and
                    // may start a new timer.
                    this.model.bridgeTimer = null

                    // pop dialog saying bridge was not found, then return
                    activityListener.createInfoDialog(bridgeNotFoundTitle, bridgeNotFoundBody, ok, this)
                }
            }
            // Polling starts only for a bridge whose converted form has a radio bridge
            // configuration id; otherwise the page shows the data it was given once.
            if (b.toResActiveBridge().radioBridgeConfigurationId != null) {
                // Because the timer is kept on the shared model, reopening this page while a timer
                // is still set reuses it rather than starting a second one.
                if (model.bridgeTimer == null) { // avoid creating multiple tasks
                    val task = model.startRefreshingBridgeTask(b, onSuccess, onError)
                    val timer = Timer("bridgeTimer", false)
                    // Delay 0 runs the first refresh at once, then every interval; the Timer is
                    // not a daemon, so it keeps running until cancelled.
                    timer.scheduleAtFixedRate(task, 0, i)
                    model.bridgeTimer = timer
                }
            }
        }

        // button to show when an update is ready but has not yet started
        binding.bridgeUpdateButton.setOnClickListener {
            // Both buttons run the same precondition checks and confirmation dialog.
            requestRemoteUpdate()
        }
        // button to show if update was attempted and failed
        binding.bridgeUpdateRetryButton.setOnClickListener {
            requestRemoteUpdate()
        }
    }

    // Called when user dismisses dialog
    override fun onDismiss() {
        // Stops the polling started in prepareForDisplay; without this the Timer thread would keep
        // calling the server after the dialog is gone.
        model.bridgeTimer?.cancel()
        model.bridgeTimer = null
        binding.layout.visibility = View.GONE
    }

    // Take the detail container from the new dialog binding
    override fun updateBinding(binding: SettingsDialogFragmentBinding?) {
        if (binding != null) {
            // Only the view references move to the new binding; the border colours resolved at
            // construction are kept.
            this.binding = binding.activeBridgeDetailContainer
        }
    }

    // Here we respond to the user clicking OK button in "Bridge Not Found" dialog.
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Leaves this detail page and reloads the dialog's data, since the shown bridge no longer
        // exists on the server.
        activityListener.onBackButton()
        activityListener.model.refreshData()
    }

    override fun refresh() {
        refreshViews()
    }

    /**
     * Does nothing until a bridge is set, so calls from the timer before data arrives are
     * harmless.
     */
    fun refreshViews() {
        val activeBridge = bridge ?: return

        binding.bridgeName.text = activeBridge.name
        binding.agencyName.text = activeBridge.agencyName
        binding.bridgeMacValue.text = activeBridge.mac
        binding.bridgeStatusValue.setText(if (activeBridge.online) R.string.online else R.string.offline)
        binding.bridgeStatusValue.setTextColor(if (activeBridge.online) onlineColor else offlineColor)
        val currentVersion = activeBridge.version
        val latestAvailableVersion = activeBridge.latestAvailableVersion
        val attempt = updateAttempt
        // A missing or empty latest version hides the update box whatever the attempt says.
        val updateState = if (latestAvailableVersion.isNullOrEmpty()) {
            SettingsViewModel.BridgeManagementUpdateUIState.ShowNothing
        } else if (!activeBridge.version.equals(latestAvailableVersion)) {
            // The version still differs from the latest, so even a completed attempt falls back to
            // offering the update again.
            if (attempt == null) {
                SettingsViewModel.BridgeManagementUpdateUIState.ReadyForUpdate
            } else {
                when (attempt.status) {
                    // A completed attempt while the version still differs is treated as needing an
                    // update, not as done.
                    CurrentUpdateAttempt.UpdateStatus.completed -> SettingsViewModel.BridgeManagementUpdateUIState.ReadyForUpdate
                    CurrentUpdateAttempt.UpdateStatus.requested,
                    CurrentUpdateAttempt.UpdateStatus.inProgress -> SettingsViewModel.BridgeManagementUpdateUIState.UpdateInProgress
                    CurrentUpdateAttempt.UpdateStatus.failed -> SettingsViewModel.BridgeManagementUpdateUIState.UpdateFailed
                    else -> SettingsViewModel.BridgeManagementUpdateUIState.ShowNothing
                }
            }
        } else if (attempt != null && attempt.status == CurrentUpdateAttempt.UpdateStatus.completed) {
            // only report an update that completed within the last ten minutes
            val completedAt = attempt.completedAt
            // 600000 ms is ten minutes: an attempt completed 5 minutes ago shows UpdateComplete,
            // one completed 11 minutes ago shows nothing.
            if (completedAt != null && completedAt.time > Date().time - 600000) {
                SettingsViewModel.BridgeManagementUpdateUIState.UpdateComplete
            } else {
                SettingsViewModel.BridgeManagementUpdateUIState.ShowNothing
            }
        } else {
            SettingsViewModel.BridgeManagementUpdateUIState.ShowNothing
        }
        // A null version is shown as unpaired; a version equal to the latest gets the "up to date"
        // text; any other value, including when no latest is known, is shown raw.
        if (currentVersion == null) {
            binding.bridgeVersionValue.text = unpaired
        } else if (currentVersion.equals(latestAvailableVersion)) {
            binding.bridgeVersionValue.text = binding.bridgeVersionValue.context.getString(R.string.up_to_date, activeBridge.version)
        } else {
            binding.bridgeVersionValue.text = activeBridge.version
        }
        binding.input1Value.text = activeBridge.channel1Name ?: noChannel
        binding.input2Value.text = activeBridge.channel2Name ?: noChannel

        // hide update if it is up to date, and none in progress or recently failed/completed
        // otherwise, show rich text about update with a starting button or progress bar

        val showButton: Boolean
        val showRetryButton: Boolean
        val showProgressBar: Boolean
        val showBox: Boolean

        // Each branch sets all four flags, so every control's visibility is decided again on every
        // refresh and stale controls from an earlier state are hidden.
        when (updateState) {
            SettingsViewModel.BridgeManagementUpdateUIState.ReadyForUpdate -> {
                binding.updateStatusHeader.setText(R.string.update_available)
                binding.updateStatusSubtext.text = binding.updateStatusSubtext.context.getString(R.string.update_available_subtext, latestAvailableVersion)
                binding.bridgeUpdateBox.strokeColor = standardBorderColor
                showBox = true
                showButton = true
                showRetryButton = false
                showProgressBar = false
            }
            SettingsViewModel.BridgeManagementUpdateUIState.UpdateInProgress -> {
                binding.updateStatusHeader.setText(R.string.update_started)
                binding.updateStatusSubtext.setText(R.string.update_started_subtext)
                binding.bridgeUpdateBox.strokeColor = standardBorderColor
                showBox = true
                showButton = false
                showRetryButton = false
                showProgressBar = true
            }
            SettingsViewModel.BridgeManagementUpdateUIState.UpdateComplete -> {
                binding.updateStatusHeader.setText(R.string.update_complete)
                updateAttempt?.let {
                    binding.updateStatusSubtext.text = binding.updateStatusSubtext.context.getString(R.string.update_complete_subtext, it.targetVersion)
                }
                binding.bridgeUpdateBox.strokeColor = standardBorderColor
                showBox = true
                showButton = false
                showRetryButton = false
                showProgressBar = false
            }
            SettingsViewModel.BridgeManagementUpdateUIState.UpdateFailed -> {
                binding.updateStatusHeader.setText(R.string.update_failed)
                binding.updateStatusSubtext.setText(R.string.update_failed_subtext)
                // The failed state is the only one that uses the error border; all others reset to
                // the standard border.
                binding.bridgeUpdateBox.strokeColor = errorBorderColor
                showBox = true
                showButton = false
                showRetryButton = true
                showProgressBar = false
            }
            else -> {
                showBox = false
                showButton = false
                showRetryButton = false
                showProgressBar = false
            }
        }
        // Applied after the when, so a ShowNothing state hides the box and all its controls
        // together.
        binding.bridgeUpdateBox.visibility = if (showBox) View.VISIBLE else View.GONE
        binding.bridgeUpdateButton.visibility = if (showButton) View.VISIBLE else View.GONE
        binding.bridgeUpdateRetryButton.visibility = if (showRetryButton) View.VISIBLE else View.GONE
        binding.bridgeUpdateProgressBar.visibility = if (showProgressBar) View.VISIBLE else View.GONE
    }

    /**
     * Shows an info dialog and returns at the first precondition that fails, in this order:
     * offline, invalid credentials, unsupported version; only if all pass does it ask for
     * confirmation.
     */
    fun requestRemoteUpdate() {
        val activeBridge = bridge ?: return
        val dialog = activityListener

        // Checked first, so an offline bridge gets the offline message even if its credentials or
        // version would also fail.
        if (!activeBridge.online) {
            dialog.createInfoDialog(
                title = "",
                subtext = "ActiveBridge Update cannot be installed. Active Bridge is offline. "
                        + "Please ensure the ActiveBridge network connection and power are connected.",
                buttonText = "Dismiss"
            )
            return
        }

        if (!activeBridge.validCredentials) {
            dialog.createInfoDialog(
                title = "",
                subtext = "ActiveBridge Update cannot be installed. Remote updates require your "
                        + "ActiveBridge to be paired and running a supported software version. "
                        + "Please contact our 24/7 customer service at 555-010-0199.",
                buttonText = "Dismiss"
            )
            return
        }

        // Starts true and is set false by any failure: null version, empty version, no parts, a
        // major version below 3, or a major part that is not an integer.
        var supportsRemoteUpdates = true
        activeBridge.version?.let { version ->
            if (version.isNotEmpty()) {
                try {
                    // For "2.9.1" this gives ["2","9","1"]; the major part 2 is below 3, so remote
                    // updates are refused, while "3.0" passes.
                    val parts = version.split("\\.".toRegex())
                    if (parts.isNotEmpty()) {
                        // trim allows spaces around the major part, as in " 3.1"; a non-numeric
                        // part such as "beta.1" throws and lands in the catch.
                        if (parts[0].trim().toInt() < 3) {
                            supportsRemoteUpdates = false
                        }
                    } else {
                        supportsRemoteUpdates = false
                    }
                } catch (e: Exception) {
                    // Any parse failure counts as unsupported, so the user sees the manual-update
                    // message instead of an exception.
                    supportsRemoteUpdates = false
                    Log.e("ActiveBridge", "Unable to check if bridge can perform remote updates: $e")
                }
            } else {
                supportsRemoteUpdates = false
            }
        } ?: run {
            // Runs only when version is null, because the let block itself yields Unit rather than
            // null.
            supportsRemoteUpdates = false
        }

        if (!supportsRemoteUpdates) {
            dialog.createInfoDialog(
                title = "",
                subtext = "ActiveBridge Update cannot be installed. "
                        + "Remote updates require your ActiveBridge to be paired and running a supported software version. "
                        + "Please perform a one-time manual update by pressing and holding the update button on the device. "
                        + "Once completed, this feature will be enabled and future updates can be performed remotely.",
                buttonText = "Dismiss"
            )
            return
        }

        // The confirmation dialog's Install button sends the update request; cancel just dismisses
        // the dialog.
        dialog.createInfoDialog(
            subtext = "This update should take approximately 5 min. "
                    + "During the update process, you should not remove the power source from the ActiveBridge.",
            buttonText = "Install",
            clickListener = { _, _ ->
                model.requestRemoteUpdate(activeBridge, {
                    // After the request succeeds, the current update attempt is fetched again and
                    // the page redrawn, so the update box reflects the attempt's new status
                    // without waiting for the next timer tick.
                    bridge?.let { b ->
                        model.fetchCurrentUpdateAttempt(b, {
                            updateAttempt = it
                            activityListener.refreshOnUIThread()
                        }, {
                            Log.e(this.javaClass.getSimpleName(), "CurrentUpdateAttempt fetch error", it)
                        })
                    }
                }, {
                    Log.e(this.javaClass.getSimpleName(), "Remote update request error", it)
                })
            },
            cancelListener = { d, _ -> d.dismiss() }
        )
    }
}
