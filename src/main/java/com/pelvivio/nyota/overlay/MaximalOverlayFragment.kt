/*
 * Shows the expanded radio overlay as a full-height bottom sheet with two channel slots, a power
 * toggle and an add-channel slot. In onResume the fragment gets an activity-scoped
 * RadioOverlayViewModel, observes its LiveData (channels, mute, volume, health, bridge, quick
 * playback, activity) and repaints the matching ActiveChannelBinding through the set/update
 * helpers. The PTT buttons drive transmission directly: they record press times, lock the sheet,
 * send KEY_IN/KEY_OUT control packets, tag outgoing RTP headers and start or stop the microphone
 * streamer. The theme colours must be resolved in onCreateDialog before any painter runs.
 * topPttDown and bottomPttDown are the shared state that disabled() uses to block other controls
 * while a transmission is held.
 */
package com.pelvivio.nyota.overlay

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MicrophoneStreamer
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.QuickPlayback
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketPayload
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketType
import com.pelvivio.nyota.connection.telemetry.TransmissionId
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.databinding.ActiveChannelBinding
import com.pelvivio.nyota.databinding.MaximalOverlayBinding
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment
import com.pelvivio.nyota.ui.settingsPages.PageId
import com.pelvivio.nyota.ui.settingsPages.SettingsChannelPage
import com.pelvivio.nyota.util.PermissionUtil
import com.brilazo.app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors

import java.time.Instant
import java.util.HashMap

import kotlin.random.Random

class MaximalOverlayFragment : BottomSheetDialogFragment(){

    companion object {
        /**
         * Builds a one-shot alpha animation. Fading out goes from 1 to 0 over 300 ms; fading in
         * goes from 0 to 1 over 100 ms. fillAfter keeps the final alpha once the animation ends,
         * so a faded-out view stays invisible until its animation is cleared.
         */
        @JvmStatic
        fun getFadeAnimation(
            listener: ChannelAnimationListener?,
            fadeOut: Boolean
        ): AlphaAnimation {
            val animation = AlphaAnimation(if (fadeOut) 1.0f else 0.0f, if (!fadeOut) 1.0f else 0.0f)
            animation.duration = if (fadeOut) 300L else 100L
            animation.fillAfter = true
            // A null listener is allowed; the add-channel fade-in passes null because nothing has
            // to happen when it ends.
            if (listener != null) animation.setAnimationListener(listener)
            return animation
        }
    }

    /**
     * Assigned in onCreateDialog; onResume checks isInitialized before wiring click listeners.
     */
    lateinit var binding : MaximalOverlayBinding
    lateinit var permissionUtil: PermissionUtil
    /**
     * Set lazily in onResume and cleared in onDetach, so a null value marks the next resume as the
     * first one after an attach. Most methods dereference it with !!, so they must only run while
     * the fragment is attached.
     */
    var viewModel: RadioOverlayViewModel? = null

    /**
     * Press time of the top slot's PTT button, or null while it is released. Set on ACTION_DOWN
     * only after the permission check passes, and cleared on up, cancel or outside.
     */
    var topPttDown: Instant? = null

    var bottomPttDown: Instant? = null

    /**
     * Returns the analytics listener held by the view model's core. Callers either null-check the
     * result or force it with !!.
     */
    fun analyticsListener() : MixpanelAnalyticsListener? {
        return viewModel!!.core.analyticsListener
    }

    // True while either PTT button is held down
    fun disabled(): Boolean {
        return topPttDown != null || bottomPttDown != null
    }

    // Theme colors, resolved from the current theme in onCreateDialog
    var buttonPrimaryBorder = -16777216

    var buttonSecondaryBorder = -16777216

    var borderErrorSolid = -16777216
    var borderError = -16777216
    var borderWarning = -16777216
    var borderSuccess = -16777216

    var bgPrimary = -16777216
    var bgSecondary = -16777216
    var bgTertiary = -16777216
    var bgQuaternary = -16777216
    var bgDisabled = -16777216

    var textPrimary = -16777216
    var textTertiary = -16777216
    var textDisabled = -16777216

    var borderBrand = -16777216
    var borderDisabled = -16777216

    /**
     * Does nothing while either PTT is held or while power is off. It stores the channel to
     * replace (null when adding into the empty slot) on the view model, which also becomes the
     * dialog's listener, so the selection result goes back through the view model.
     */
    fun openChannelSelectDialog(channelToReplace: CommsChannel?) {
        if (disabled() || !uiEnabled()) return
        val overlayViewModel = viewModel!!
        overlayViewModel.channelBeingReplaced = channelToReplace
        val fragment = ChannelSelectDialogFragment()
        fragment.listener = overlayViewModel
        overlayViewModel.navigator.navigateTo(fragment, parentFragmentManager, "ChannelSelectFragment")
        // Calls super.dismiss() and not the overridden dismiss(), so leaving for channel selection
        // does not send the overlay-collapsed analytics event.
        super.dismiss()
    }

    /**
     * Time of the last power tap that was accepted; taps that the debounce rejects leave it
     * unchanged.
     */
    var lastPowerTapped: Instant? = null

    /**
     * Every plain dismiss() call, including the close button, goes through dismissAndNotify, which
     * reports the collapse first.
     */
    override fun dismiss() = dismissAndNotify()


    // Report the overlay closing before the sheet goes away
    override fun onCancel(dialog: DialogInterface) {
        if (this.analyticsListener() != null) this.analyticsListener()!!.sendOverlayExpansionEvent(false)
        super.onCancel(dialog)
    }

    /**
     * Sends the collapsed event when a listener exists and then calls super.dismiss(); calling
     * dismiss() here would recurse back into this method.
     */
    fun dismissAndNotify() {
        if (this.analyticsListener() != null) this.analyticsListener()!!.sendOverlayExpansionEvent(false)
        super.dismiss()
    }


    // Apply the ActiveCommsModule theme so that all UI below is derived from it
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInstance() is forced with !!, so the module must exist before the overlay attaches.
        val theme = ActiveCommsModule.getInstance()!!._theme
        requireContext().setTheme(theme)

        // The permission callback is empty; after a grant, the PTT UI updates only when a later
        // refresh calls setPttButtonUI.
        permissionUtil = PermissionUtil(this@MaximalOverlayFragment) {
        }
    }



    /**
     * Inflates the overlay without a parent and wraps it in a BottomSheetDialog whose window is
     * stretched to full height. The sheet opens expanded and skips the collapsed state, so a drag
     * goes straight from expanded to hidden. The theme is applied again before the colours are
     * read, so the lookups below use the module's theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = BottomSheetDialog(requireContext())
        var dialogView = layoutInflater.inflate(R.layout.maximal_overlay, null, false)


        binding = MaximalOverlayBinding.bind(dialogView)
        dialog.window!!.run {
            val params = attributes
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            // The window's own attribute object, with its height changed to MATCH_PARENT, serves
            // as the content layout params.
            dialog.setContentView(binding.root, params)
        }

        val behavior = dialog.behavior
        behavior.skipCollapsed = true
        behavior.isFitToContents = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val theme = ActiveCommsModule.getInstance()!!._theme
        requireContext().setTheme(theme)

        // MaterialColors.getColor returns the theme attribute's colour when the theme defines it
        // and the given resource colour otherwise. Each field below follows the same pattern with
        // its own fallback.
        buttonPrimaryBorder =
            MaterialColors.getColor(requireContext(), R.attr.buttonPrimaryBorder, resources.getColor(R.color.honorGold600, null))
        buttonSecondaryBorder =
            MaterialColors.getColor(requireContext(), R.attr.buttonSecondaryBorder, resources.getColor(R.color.battalionBlue950, null))
        this.borderErrorSolid =
            MaterialColors.getColor(requireContext(), R.attr.borderErrorSolid, resources.getColor(R.color.error500, null))
        this.borderError =
            MaterialColors.getColor(requireContext(), R.attr.borderError, resources.getColor(R.color.error600, null))
        this.borderWarning =
            MaterialColors.getColor(requireContext(), R.attr.borderWarning, resources.getColor(R.color.warning400, null))
        this.borderSuccess =
            MaterialColors.getColor(requireContext(), R.attr.borderSuccess, resources.getColor(R.color.success600, null))
        this.bgPrimary =
            MaterialColors.getColor(requireContext(), R.attr.bgPrimary, resources.getColor(R.color.battalionBlue950, null))
        this.bgSecondary =
            MaterialColors.getColor(requireContext(), R.attr.bgSecondary, resources.getColor(R.color.battalionBlue900, null))
        this.bgTertiary =
            MaterialColors.getColor(requireContext(), R.attr.bgTertiary, resources.getColor(R.color.battalionBlue800, null))
        this.bgQuaternary =
            MaterialColors.getColor(requireContext(), R.attr.bgQuaternary, resources.getColor(R.color.battalionBlue700, null))
        this.bgDisabled =
            MaterialColors.getColor(requireContext(), R.attr.bgDisabled, resources.getColor(R.color.battalionBlue800, null))
        this.textPrimary =
            MaterialColors.getColor(requireContext(), R.attr.textPrimary, resources.getColor(R.color.battalionBlue50, null))
        this.textTertiary =
            MaterialColors.getColor(requireContext(), R.attr.textTertiary, resources.getColor(R.color.battalionBlue400, null))
        this.textDisabled =
            MaterialColors.getColor(requireContext(), R.attr.textDisabled, resources.getColor(R.color.battalionBlue500, null))
        this.borderBrand =
            MaterialColors.getColor(requireContext(), R.attr.borderBrand, resources.getColor(R.color.honorGold400, null))
        this.borderDisabled =
            MaterialColors.getColor(requireContext(), R.attr.borderDisabled, resources.getColor(R.color.battalionBlue600, null))

        return dialog
    }


    // Detach from viewModel
    override fun onDetach() {
        // Clearing the reference makes the next onResume fetch the view model again and register
        // its observers again, because firstResume is derived from this field being null.
        viewModel = null
        super.onDetach()
    }


    /**
     * Observers are tied to this fragment's lifecycle and registered only on the first resume
     * after an attach. Click listeners and the current channel UI are rebuilt on every resume. The
     * pass ends with refreshEnabled, so the whole sheet matches the current power state.
     */
    override fun onResume() {
        // The view model is scoped to the activity
        val firstResume = viewModel == null
        if (viewModel == null) viewModel = ViewModelProvider(
            requireActivity(), RadioOverlayViewModelFactory()
        )[RadioOverlayViewModel::class.java]

        // Observers are registered once per attach; the lifecycle owner keeps them across resumes.
        if (firstResume) {
        // Dismiss when the overlay is hidden
        viewModel!!.overlayVisible
            .observe(this) { if (!it) dismissAndNotify() }
        // Each new top or bottom channel rebuilds that slot's labels, listeners and status.
        viewModel!!.topChannel.observe(this) { setTopChannel(it) }
        viewModel!!.bottomChannel.observe(this) { setBottomChannel(it) }
        // The observed value is ignored; the button is repainted from the channel's own muted
        // flag, which is expected to match.
        viewModel!!.topChannelMuted
            .observe(this) { updateMuteButtonUI(binding.topChannel.muteButton, viewModel!!.topChannel.value) }
        viewModel!!.bottomChannelMuted
            .observe(
                this
            ) { updateMuteButtonUI(binding.bottomChannel.muteButton, viewModel!!.bottomChannel.value) }
        viewModel!!.topChannelVolume
            .observe(
                this
            ) { s ->
                val volumeMeter = binding.topChannel.volumeMeter
                // Converts the observed volume to an Int progress value and skips the update when
                // the fragment has no context.
                if (context != null) volumeMeter.setProgress(
                    s.toInt()
                )
            }
        viewModel!!.bottomChannelVolume
            .observe(
                this
            ) { s ->
                val volumeMeter = binding.bottomChannel.volumeMeter
                if (context != null) volumeMeter.setProgress(
                    s.toInt()
                )
            }
        // A health change repaints the card border and icon, and also the PTT button, since that
        // button's enabled state also depends on power and speak rights.
        viewModel!!.topChannelHealth.observe(this) {
            setChannelStatus(
                binding.topChannel,
                it
            )
            setPttButtonUI(binding.topChannel, viewModel!!.topChannel.value)
        }
        viewModel!!.bottomChannelHealth.observe(this) {
            setChannelStatus(
                binding.bottomChannel,
                it
            )
            setPttButtonUI(binding.bottomChannel, viewModel!!.bottomChannel.value)
        }
        viewModel!!.topChannelBridgeStatus
            .observe(
                this
            ) { activeBridgeStatus -> setActiveBridgeStatusIcon(binding.topChannel, activeBridgeStatus) }
        viewModel!!.bottomChannelBridgeStatus
            .observe(
                this
            ) { activeBridgeStatus ->
                setActiveBridgeStatusIcon(
                    binding.bottomChannel,
                    activeBridgeStatus
                )
            }
        // Power changes repaint the whole sheet, not just the power button.
        viewModel!!.poweredOn.observe(this) { refreshEnabled(it) }
        viewModel!!.topChannelQuickPlaybackStatus
            .observe(
                this
            ) { status -> updateQuickPlayback(binding.topChannel, status) }
        viewModel!!.bottomChannelQuickPlaybackStatus
            .observe(
                this
            ) { status -> updateQuickPlayback(binding.bottomChannel, status) }
        // Passes the current health value along, so the activity painter can restore the health
        // border when the channel stops being active.
        viewModel!!.topChannelActivityState.observe(this) { state ->
            updateChannelActivityState(
                binding.topChannel,
                state,
                viewModel!!.topChannelHealth.value
            )
        }
        viewModel!!.bottomChannelActivityState.observe(this) { state ->
            updateChannelActivityState(
                binding.bottomChannel,
                state,
                viewModel!!.bottomChannelHealth.value
            )
        }
        }
        super.onResume()

        // Returns early without wiring controls if the binding was never created.
        if (!::binding.isInitialized || this.viewModel == null) return

        // Taps while a PTT button is held, or within 500 ms of the last accepted tap, are ignored.
        binding.powerButton.setOnClickListener {
            // Example: with an accepted tap at 1000 ms, a tap at 1400 ms is ignored and a tap at
            // 1500 ms is accepted, since the check is >= 500.
            val now = Instant.now()
            val last = lastPowerTapped
            if (!disabled() && (last == null || now.toEpochMilli() - last.toEpochMilli() >= 500)) {
                lastPowerTapped = now
                viewModel!!.togglePower()
            }
        }
        // Paints both slots from the current values, because the observers only fire on changes
        // and on their first registration.
        setTopChannel(viewModel!!.topChannel.value)
        setBottomChannel(viewModel!!.bottomChannel.value)

        // Mute toggles are ignored while a PTT is held. They are not blocked when power is off,
        // though the mute button itself is disabled then.
        binding.topChannel.muteButton.setOnClickListener { view: View? -> if (!disabled()) viewModel!!.toggleTopMuted() }
        binding.bottomChannel.muteButton.setOnClickListener { view: View? -> if (!disabled()) viewModel!!.toggleBottomMuted() }
        binding.addChannel.addChannelButton.setOnClickListener { view: View? -> openChannelSelectDialog(null) }
        binding.closeButton.setOnClickListener { dismiss() }

        refreshEnabled(uiEnabled())
    }


    /**
     * Treats a poweredOn value that was never set as off.
     */
    fun uiEnabled(): Boolean {
        return viewModel!!.poweredOn.value ?: false
    }

    // Removes the channel once its slot has faded out
    inner class ChannelAnimationListener(
        val binding: ActiveChannelBinding,
        val channel: ClientChannel,
        val isTop: Boolean
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            val v = binding.root
            // clearAnimation drops the fade's fillAfter alpha; alpha is then set to 1 so the slot
            // is visible again for whatever channel fills it next.
            v.clearAnimation()
            if (isTop) {
                v.alpha = 1.0f
                viewModel!!.core.removeChannel(channel)

                val anim: Animation =
                    TranslateAnimation(0f, 0f, v.height.toFloat(), 0f)
                anim.duration = 200L
                anim.fillAfter = true
                v.startAnimation(anim)
            } else {
                viewModel!!.core.removeChannel(channel)
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * Binds one channel into a slot. It sets the labels, replaces every click and touch listener
     * and paints the mute, PTT, quick playback, bridge and health state. It runs again each time
     * the slot's channel changes, so the listeners always capture the current channel and the top
     * flag.
     */
    fun setActiveChannelUI(
        activeChannel: ActiveChannelBinding,
        channel: ClientChannel,
        top: Boolean
    ) {
        // Name and agency
        activeChannel.channelName.text = channel.channel.name
        // The activity line starts with the agency name; updateChannelActivityState later
        // overwrites it with the live activity text.
        activeChannel.channelActivity.text = channel.channel.agencyName
        // Tapping the slot opens channel selection with this channel as the one to replace.
        activeChannel.activeChannelSlot.setOnClickListener { openChannelSelectDialog(channel.channel) }

        // Close
        activeChannel.closeChannelButton.setOnClickListener {
            // Fade the slot out, and remove the channel when the animation completes
            if (disabled()) return@setOnClickListener
            // Removal waits for the 300 ms fade to end, because ChannelAnimationListener calls
            // removeChannel in onAnimationEnd.
            val animation = getFadeAnimation(
                ChannelAnimationListener(activeChannel, channel, top),
                true
            )
            activeChannel.root.startAnimation(animation)
        }

        // Show the Management button for channel admins
        val member: CommsMember = channel.member
        // The member is captured once; the click handler checks admin again, so a hidden button
        // that is somehow clicked still does nothing.
        activeChannel.channelManagementButton.visibility = if (member.admin) View.VISIBLE else View.GONE

        // Open the channel management settings page (for channel admins)
        activeChannel.channelManagementButton.setOnClickListener { v: View? ->
            if (!member.admin) return@setOnClickListener
            // Opens the settings UI, logs the event with the trigger set to Overlay, and then
            // jumps to the channel members page. That page gets this channel and becomes the base
            // page, but only if the page exists and is a channel page.
            val instance = ActiveCommsModule.getInstance()!!
            val commsChannel = channel.channel
            instance.openSettings(
                requireActivity()
            )
            val listener = instance.analyticsListener
            val properties = HashMap<String, String>()
            properties["Trigger"] = "Overlay"
            listener.sendCustomEvent("Comms/ROIP/Interface/ChannelManagementOpened", properties, null)
            val settingsFragment = instance.settingsFragment
            val page = settingsFragment.getPageFor(PageId.ChannelManagementMembers)
            if (page != null && page.getIsChannelPage()) {
                settingsFragment.navigateToPage(page) {
                    (page as SettingsChannelPage).prepareForDisplay(commsChannel, requireContext(), settingsFragment.model)
                }
                settingsFragment.basePage = page
            }
        }

        // Open the tone detection settings page
        activeChannel.toneDetectionButton.setOnClickListener {
            // Same path as channel management, but for the tone selection page, with no admin
            // check and no analytics event.
            val instance = ActiveCommsModule.getInstance()!!
            val commsChannel = channel.channel
            instance.openSettings(
                requireActivity()
            )
            val settingsFragment = instance.settingsFragment
            val page = settingsFragment.getPageFor(PageId.ToneSelection)
            if (page != null && page.getIsChannelPage()) {
                settingsFragment.navigateToPage(page) {
                    (page as SettingsChannelPage).prepareForDisplay(commsChannel, requireContext(), settingsFragment.model)
                }
                settingsFragment.basePage = page
            }
        }

        // Quick Playback
        activeChannel.quickPlaybackButton.setOnClickListener {
            // The toggle runs on a new thread so that any blocking work in it stays off the UI
            // thread; its result comes back through the quick playback status observer.
            Thread {
                channel.toggleQuickPlayBack(analyticsListener(), "Maximal")
            }.start()
        }
        updateQuickPlayback(activeChannel, channel.quickPlaybackStatus())

        // Show tone detection icon if channel has mute options
        activeChannel.channelToneDetectionIcon.visibility = if (channel.hasConditionalUnmuting()) View.VISIBLE else View.GONE

        // Mute button
        updateMuteButtonUI(activeChannel.muteButton, channel)

        // Ptt
        setPttButtonUI(activeChannel, channel)
        // Handles the whole PTT gesture and always consumes the event. Up, cancel and outside end
        // a transmission even if the down was ignored, in which case the stored press time is null
        // and the logged length is 0. Any other action is ignored while either PTT is held, so a
        // second finger cannot key the other slot.
        activeChannel.pttButton.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL || motionEvent.action == MotionEvent.ACTION_OUTSIDE) {
                activeChannel.pttButton.isPressed = false
                val pttUp = Instant.now()
                // Takes this slot's press time and clears it in one step, so disabled() reflects
                // the release before the check below.
                val pttDown = if (top) topPttDown.also {
                    topPttDown = null
                } else bottomPttDown.also {
                    bottomPttDown = null
                }

                // The sheet becomes draggable and cancelable again only when the other slot is not
                // still held.
                if (!disabled()) {
                    // Let the sheet move again once no channel is transmitting
                    (dialog as BottomSheetDialog?)?.let {
                        it.behavior.isDraggable = true
                        it.setCancelable(true)
                    }
                }

                // Stop transmitting
                channel.transmitting = false
                val channelConnection = channel.channelConnection
                val transmissionId = channel.transmissionId
                // The control packet and the header cleanup are only needed if a transmission id
                // was issued on key-in; a press that never keyed in skips them.
                if (transmissionId != null) {
                    val rtpHandler = channelConnection.rtpHandler
                    if (rtpHandler != null) {
                        rtpHandler.rtpEncoderDecoder.txHeader.clearExt()
                    }
                    val rtcpHandler = channelConnection.rtcpHandler
                    if (rtcpHandler != null) {
                        val transmissionControl = rtcpHandler.transmissionControl
                        // Packs the two 32-bit ids into one Long, with the accessor id in the high
                        // half and the key in the low half. The mask stops a negative key from
                        // sign-extending over the high half. Example: accessorId 1 and key -1 give
                        // 0x1_FFFFFFFF = 8589934591; without the mask the result would be -1.
                        val packetId = ((transmissionId.accessorId.toLong() and 0xffffffffL) shl 32) or
                            (transmissionId.key.toLong() and 0xffffffffL)
                        val packet = TransmissionControlPacketPayload(
                            TransmissionControlPacketType.KEY_OUT,
                            transmissionControl.accessorId,
                            packetId,
                            0
                        ).toAppPacket(transmissionControl.ssrc).serialize()
                        transmissionControl.session.write(packet)
                    }
                }
                channel.transmissionId = null
                val micStreamer = channel.micStreamer
                // The stop callback is set before isTransmitting goes false, so the streamer has
                // it when it notices the stop.
                micStreamer.onStopCallback = Runnable { channel.onMicrophoneStopped() }
                micStreamer.isTransmitting = false

                val pttDownTime = pttDown ?: pttUp
                // Press-to-release time in seconds; for example, a press at 10 000 ms and a
                // release at 12 350 ms give 2.35.
                val length = (pttUp.toEpochMilli() - pttDownTime.toEpochMilli()) / 1000.0

                val listener = analyticsListener()!!
                val commsChannel = channel.channel
                val agency = listener.activeCommsRepo.getAgencyByChannelId(commsChannel.id)
                // The transmission event is only sent when the channel's agency is found in the
                // repository; otherwise nothing is logged.
                if (agency.isPresent) {
                    val properties = HashMap<String, String>()
                    properties["Source"] = "Client"
                    properties["Length in seconds"] = length.toString()
                    properties["Channel Name"] = commsChannel.name
                    // Channels not linked to a bridge are reported as Virtual; every other bridge
                    // status, including UNKNOWN and DISCONNECTED, is reported as Radio.
                    properties["Channel Type"] =
                        if (commsChannel.activeBridgeStatus == ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE) "Virtual" else "Radio"
                    MixpanelAnalyticsListener.setChannelLocation(properties, top)
                    listener.sendCustomEvent("Comms/ROIP/Transmission/TransmissionSent", properties, agency.get())
                }
            } else {
                // Returning true here consumes the event without calling performClick, unlike the
                // normal path below.
                if (disabled()) return@setOnTouchListener true
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    activeChannel.pttButton.isPressed = true
                    activeChannel.pttButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

                    if (!disabled()) {
                        // Without a context the permission is requested outright. If the
                        // permission is missing, only a request is made: no press time is stored,
                        // so the release logs a length of 0.
                        if (context == null) permissionUtil.askForPermission(requireActivity(), true)
                        else if (ContextCompat.checkSelfPermission(
                                requireContext(),
                                "android.permission.RECORD_AUDIO"
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            permissionUtil.askForPermission(requireActivity(), true)
                        } else {
                            // The press time is stored before the connection check, so the sheet
                            // locks and the other controls block even if no audio is sent.
                            if (top) topPttDown = Instant.now() else bottomPttDown = Instant.now()

                            // disabled() is true at this point because the press time was just
                            // stored; the check shares the same rule as the release path.
                            if (disabled()) {
                                // Prevent sheet moving around when grabbed to transmit
                                (dialog as BottomSheetDialog?)?.let {
                                    it.behavior.isDraggable = false
                                    it.setCancelable(false)
                                }
                            }

                            // Start transmitting
                            if (channel.connected() && channel.canSpeak()) {
                                // Only a connected channel whose member can speak starts a
                                // transmission. A random 32-bit key with the member's accessor id
                                // forms the transmission id. The id is stored on the channel so
                                // the release can send the matching KEY_OUT.
                                channel.transmitting = true
                                val accessorId = channel.member.accessorId
                                val transmissionId = TransmissionId()
                                transmissionId.accessorId = accessorId
                                val key = Random.nextInt()
                                transmissionId.key = key
                                channel.transmissionId = transmissionId
                                val channelConnection = channel.channelConnection
                                val rtpHandler = channelConnection.rtpHandler
                                if (rtpHandler != null) {
                                    // Tags outgoing RTP headers with the accessor id and key until
                                    // the release clears the extension.
                                    rtpHandler.rtpEncoderDecoder.txHeader.setExt(1, accessorId, key)
                                }
                                val rtcpHandler = channelConnection.rtcpHandler
                                if (rtcpHandler != null) {
                                    val transmissionControl = rtcpHandler.transmissionControl
                                    // Uses the same packing as the KEY_OUT packet, so both packets
                                    // carry an identical id for this transmission.
                                    val packetId = ((transmissionId.accessorId.toLong() and 0xffffffffL) shl 32) or
                                        (transmissionId.key.toLong() and 0xffffffffL)
                                    val packet = TransmissionControlPacketPayload(
                                        TransmissionControlPacketType.KEY_IN,
                                        transmissionControl.accessorId,
                                        packetId,
                                        0
                                    ).toAppPacket(transmissionControl.ssrc).serialize()
                                    transmissionControl.session.write(packet)
                                }
                                val micStreamer = channel.micStreamer
                                // The microphone is opened only if the streamer is not already
                                // transmitting, so a repeated down does not start a second
                                // recorder or thread.
                                if (!micStreamer.isTransmitting) {
                                    micStreamer.isTransmitting = true
                                    try {
                                        // Records mono 16-bit PCM from the microphone at 48000 Hz,
                                        // with the streamer's buffer size. Creating the recorder
                                        // can throw SecurityException when the audio permission is
                                        // missing; the press then ends without starting the
                                        // stream.
                                        micStreamer.microphone =
                                            AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, MicrophoneStreamer.BUFFER_SIZE)
                                    } catch (e: SecurityException) {
                                        view.performClick()
                                        return@setOnTouchListener true
                                    }
                                    // Streaming runs on its own thread until isTransmitting is set
                                    // to false on release.
                                    Thread { micStreamer.streamMicrophone() }.start()
                                }
                            }
                        }
                    }
                }
            }
            // Calling performClick keeps accessibility click handling working for a view whose
            // touches are fully consumed here.
            view.performClick()
            true
        }

        // Show overlay connection status
        setActiveBridgeStatusIcon(activeChannel, channel.bridgeStatus)
        setChannelStatus(activeChannel, if (channel.connected()) ChannelStatus.Healthy else ChannelStatus.Unhealthy)
    }

    /**
     * Works out the PTT look in three cases. With no speak rights or with power off, the button is
     * disabled with the mic-off icon. With the record permission granted, it gets the mic icon.
     * Without the permission, it gets error colours and a permission message, and stays enabled so
     * a press can ask again. Separately, the button is disabled while quick playback is playing.
     */
    fun setPttButtonUI(
        activeChannelBinding: ActiveChannelBinding,
        channel: ClientChannel?
    ) {
        // An empty slot has no channel; its button is left as it was.
        if (channel == null) return
        val context: Context = requireContext()
        var strokeColor = ContextCompat.getColorStateList(context, R.color.ptt_button_border)
        var iconTint = ContextCompat
            .getColorStateList(context, R.color.ptt_button_icon_tint)
        var backgroundTint = ContextCompat
            .getColorStateList(context, R.color.ptt_button_background)
        var enabled = channel
            .quickPlaybackStatus() != QuickPlayback.Status.playing
        var icon = R.drawable.siren_microphone_off_01
        var text: String? = null
        if (!channel.canSpeak() || !uiEnabled()) {
            enabled = false
        } else if (this.context != null && ContextCompat.checkSelfPermission(
                requireContext(),
                "android.permission.RECORD_AUDIO"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            icon = R.drawable.siren_microphone_01
        } else {
            text = context.getString(R.string.microphone_permissions_needed)
            strokeColor = ColorStateList.valueOf(borderErrorSolid)
            iconTint = ColorStateList.valueOf(borderError)
            backgroundTint = ColorStateList.valueOf(bgPrimary)
        }

        activeChannelBinding.pttButton.apply {
            this.text = text
            setStrokeColor(strokeColor)
            setIconTint(iconTint)
            backgroundTintList = backgroundTint
            isEnabled = enabled
            setIconResource(icon)
        }
    }

    /**
     * Repaints both PTT buttons from the current channels; quick playback changes call this
     * because they decide whether PTT is enabled.
     */
    fun refreshPttButtons() {
        setPttButtonUI(
            binding.topChannel,
            viewModel!!.topChannel.value
        )
        setPttButtonUI(
            binding.bottomChannel,
            viewModel!!.bottomChannel.value
        )
    }

    /**
     * Visibility follows core.bottomChannel, not the argument, so a null argument with a channel
     * still in core leaves the slot shown but not rebound. The add-channel slot is shown only when
     * no bottom channel exists, and it fades in over 100 ms each time this runs in that state.
     */
    fun setBottomChannel(bottomChannel: ClientChannel?) {
        bottomChannel?.let { setActiveChannelUI(binding.bottomChannel, it, false) }
        binding.bottomChannel.root.visibility =
            if (viewModel!!.core.bottomChannel == null) View.GONE else View.VISIBLE
        if (viewModel!!.core.bottomChannel != null) {
            // Hide add button
            binding.addChannel.root.visibility = View.GONE
        } else {
            // Show add button
            binding.addChannel.root.visibility = View.VISIBLE
            val animation = getFadeAnimation(null, false)
            binding.addChannel.root.startAnimation(animation)
        }
    }

    /**
     * If the view model says channel selection should be open, the fragment is added and the
     * initial data has loaded, it opens channel selection, which dismisses this sheet. Otherwise a
     * non-null top channel is bound into the top slot, and a null one leaves the slot unchanged.
     */
    fun setTopChannel(topChannel: ClientChannel?) {
        // If state says to be showing
        if (viewModel!!.expandedState == ExpandedState.ChannelSelectFragment
            && isAdded
            // Make sure we have the data
            && viewModel!!.core.initialDataLoaded
        ) {
            openChannelSelectDialog(null)
        } else if (topChannel != null) {
            setActiveChannelUI(binding.topChannel, topChannel, true)
        }
    }


    /**
     * Applies the power state everywhere: the power button selection, the sheet background, the
     * add button, and each slot's styling and controls.
     */
    fun refreshEnabled(enabled: Boolean) {
        binding.powerButton.isSelected = enabled
        binding.commsMaximalOverlay.setBackgroundColor(if (enabled) bgPrimary else bgQuaternary)


        binding.addChannel.addChannelButton.isEnabled = enabled
        setActiveChannelUIEnabled(
            enabled,
            binding.topChannel,
            viewModel!!.topChannel.value,
            viewModel!!.topChannelHealth.value
        )

        setActiveChannelUIEnabled(
            enabled,
            binding.bottomChannel,
            viewModel!!.bottomChannel.value,
            viewModel!!.bottomChannelHealth.value
        )
    }

    /**
     * Card colours, text colours, buttons and status visibility are applied even to an empty slot.
     * Controls that need a channel are painted only when one is present. Health is painted before
     * the null check, so it reflects the status that was passed in.
     */
    fun setActiveChannelUIEnabled(
        enabled: Boolean,
        activeChannelBinding: ActiveChannelBinding,
        channel: ClientChannel?,
        channelStatus: ChannelStatus?
    ) {
        activeChannelBinding.activeChannelCard
            .setCardBackgroundColor(if (enabled) bgSecondary else bgTertiary)
        activeChannelBinding.closeChannelButton.isEnabled = enabled
        activeChannelBinding.channelManagementButton.isEnabled = enabled
        activeChannelBinding.toneDetectionButton.isEnabled = enabled
        activeChannelBinding.statusIcons.visibility = if (enabled) View.VISIBLE else View.GONE
        activeChannelBinding.volumeMeter.visibility = if (enabled) View.VISIBLE else View.GONE
        activeChannelBinding.controls.setCardBackgroundColor(if (enabled) bgPrimary else bgTertiary)
        activeChannelBinding.channelName.setTextColor(if (enabled) textPrimary else textDisabled)
        activeChannelBinding.channelActivity.setTextColor(if (enabled) textTertiary else textDisabled)
        setChannelStatus(activeChannelBinding, channelStatus)
        if (channel == null) return
        updateQuickPlayback(activeChannelBinding, channel.quickPlaybackStatus())
        // Resets the activity line to the agency name; an activity state arriving later replaces
        // it.
        activeChannelBinding.channelActivity.text = channel.channel.agencyName
        updateMuteButtonUI(activeChannelBinding.muteButton, channel)
        setPttButtonUI(activeChannelBinding, channel)
    }



    /**
     * DISCONNECTED and CONNECTED show a tinted icon and UNKNOWN hides it. Any other status leaves
     * the icon exactly as it was before.
     */
    fun setActiveBridgeStatusIcon(activeChannel: ActiveChannelBinding, status: ActiveBridgeStatus) {
        when(status) {
            ActiveBridgeStatus.DISCONNECTED -> {
                activeChannel.channelActiveBridgeIcon.apply {
                    setImageResource(R.drawable.rb_disconnected)
                    imageTintList = ColorStateList.valueOf(borderError)
                    visibility = View.VISIBLE
                }
            }
            // The icon is hidden while the bridge state is not known yet.
            ActiveBridgeStatus.UNKNOWN -> {
                activeChannel.channelActiveBridgeIcon.visibility = View.GONE
            }
            ActiveBridgeStatus.CONNECTED -> {
                activeChannel.channelActiveBridgeIcon.apply {
                    setImageResource(R.drawable.rb_connected)
                    imageTintList = ColorStateList.valueOf(borderSuccess)
                    visibility = View.VISIBLE
                }
            }
            else -> {}
        }
    }

    /**
     * With power off it only clears the card border and returns, so a null status is only
     * tolerated then. With power on, Poor gives a warning icon with no border and Unhealthy gives
     * an error icon with a 2-pixel error border. Any other status is drawn as healthy.
     */
    fun setChannelStatus(activeChannelBinding: ActiveChannelBinding, status: ChannelStatus?) {

        if (!uiEnabled()) {
            activeChannelBinding.activeChannelCard.strokeWidth = 0
            return
        }

        when (status!!) {
            ChannelStatus.Poor -> {
                activeChannelBinding.channelHealthIcon.apply {
                    setImageResource(R.drawable.channel_poor)
                    imageTintList = ColorStateList.valueOf(borderWarning)
                }
                activeChannelBinding.activeChannelCard.strokeWidth = 0
            }
            ChannelStatus.Unhealthy -> {
                activeChannelBinding.channelHealthIcon.apply {
                    setImageResource(R.drawable.channel_unhealthy)
                    imageTintList = ColorStateList.valueOf(borderError)
                }
                activeChannelBinding.activeChannelCard.apply {
                    strokeWidth = 2
                    setStrokeColor(borderErrorSolid)
                }

            }
            else -> {
                activeChannelBinding.channelHealthIcon.apply {
                    setImageResource(R.drawable.channel_healthy)
                    imageTintList = ColorStateList.valueOf(borderSuccess)
                }
                activeChannelBinding.activeChannelCard.strokeWidth = 0
            }
        }
    }

    fun updateQuickPlayback(
        activeChannelBinding: ActiveChannelBinding,
        status: QuickPlayback.Status?
    ) {
        val button: MaterialButton = activeChannelBinding.quickPlaybackButton
        // Power off or an unknown status shows the playback icon disabled and returns without
        // refreshing PTT.
        if (!uiEnabled() || status == null) {
            button.setIconResource(R.drawable.siren_qpb)
            activeChannelBinding.quickPlaybackButton.isEnabled = false
            return
        }
        val isRunning = status == QuickPlayback.Status.playing
        val iconResId = if (isRunning) R.drawable.siren_stop else R.drawable.siren_qpb
        button.setIconResource(iconResId)
        val isUnavailable = status == QuickPlayback.Status.unavailable
        // A playing channel stays enabled with the stop icon so it can be stopped; only an
        // unavailable status disables the button.
        button.isEnabled = !isUnavailable
        refreshPttButtons() // Because of state overlap between these
    }

    /**
     * An active channel gets primary text and a 2-pixel brand border while power is on. Otherwise
     * the border is cleared first and setChannelStatus runs last, so an Unhealthy channel gets its
     * red border back once activity ends.
     */
    fun updateChannelActivityState(
        activeChannelBinding: ActiveChannelBinding,
        state: RadioOverlayViewModel.ChannelActivityState,
        channelStatus: ChannelStatus?
    ) {
        activeChannelBinding.channelActivity.text = state.state
        if (uiEnabled() && state.active) {
            activeChannelBinding.channelActivity.setTextColor(textPrimary)
            activeChannelBinding.activeChannelCard.apply {
                setStrokeColor(borderBrand)
                strokeWidth = 2
            }
        } else {
            activeChannelBinding.activeChannelCard.strokeWidth = 0
            activeChannelBinding.channelActivity.setTextColor(if (uiEnabled()) textTertiary else textDisabled)
            activeChannelBinding.activeChannelCard.strokeWidth = 0
            setChannelStatus(activeChannelBinding, channelStatus)
        }
    }

    /**
     * Power off disables the button and shows the muted icon on the quaternary background. With
     * power on, a muted channel with conditional unmuting gets a warning icon on quaternary. A
     * muted channel without it gets an error icon on the disabled background. An unmuted channel
     * gets the volume icon in the primary border colour on quaternary.
     */
    fun updateMuteButtonUI(muteButton: MaterialButton, channel: ClientChannel?) {
        // Skips the update when the slot is empty or the fragment has no context.
        if (channel == null || context == null) return

        val uiEnabled = uiEnabled()
        muteButton.isEnabled = uiEnabled
        if (!uiEnabled) {
            muteButton.setBackgroundColor(bgQuaternary)
            muteButton.setIconResource(R.drawable.siren_volume_x)
            muteButton.setIconTint(ColorStateList.valueOf(buttonSecondaryBorder))

        } else {
            val muted = channel.muted
            val conditionalUnmuting = channel.hasConditionalUnmuting()
            val iconColor = if (muted) (if (conditionalUnmuting) borderWarning else borderErrorSolid) else buttonPrimaryBorder
            muteButton.setIconTint(ColorStateList.valueOf(iconColor))
            val bgColor = if (muted && !conditionalUnmuting) bgDisabled else bgQuaternary
            muteButton.setBackgroundColor(bgColor)
            muteButton.setIconResource(if (muted) R.drawable.siren_volume_x else R.drawable.siren_volume_max)
        }
    }
}
