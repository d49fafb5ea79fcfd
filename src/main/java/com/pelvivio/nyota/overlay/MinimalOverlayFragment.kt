/*
 * Shows the collapsed radio overlay, which is one card with the monitored channel's name, its
 * activity or agency text, a muted icon, a quick playback button, a button to toggle between the
 * top and bottom channels, and a button that adds a channel or expands the overlay. onCreateView
 * resolves theme colours and binds views by hand. onResume gets the activity-scoped
 * RadioOverlayViewModel and subscribes each of its LiveData streams to a render helper. Every
 * helper reads `poweredOn` through uiEnabled(), so each one needs `viewModel` set and `binding`
 * initialised before it runs.
 */
package com.pelvivio.nyota.overlay

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.QuickPlayback
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.databinding.MinimalOverlayBinding
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment
import com.pelvivio.nyota.util.PermissionUtil
import com.brilazo.app.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import java.util.HashMap
import androidx.viewbinding.ViewBindings

/**
 * The view model lives from onResume to onDetach. Every render helper dereferences it with `!!`,
 * so helpers must not run outside that window.
 */
class MinimalOverlayFragment: Fragment(R.layout.minimal_overlay) {
    /**
     * Built in onCreateView from views looked up one by one. The root layout fills both the root
     * slot and the `commsMinimalOverlay` slot.
     */
    private lateinit var binding: MinimalOverlayBinding
    private lateinit var permissions: PermissionUtil
    /**
     * The helpers read this field instead of calling ViewModelProvider each time. It is left null
     * until the first onResume after an attach.
     */
    var viewModel: RadioOverlayViewModel? = null

    /**
     * The view lifecycle owner the observers were last registered with.
     */
    private var observedOwner: LifecycleOwner? = null

    /**
     * Resolved colour ints, all filled in onCreateView. They stay 0 until then, so a render helper
     * that ran earlier would paint with colour 0.
     */
    private var bgQuaternary = 0
    private var bgTertiary = 0
    private var bgPrimary = 0
    private var borderTertiary = 0
    private var borderBrand = 0
    private var borderErrorSolid = 0
    private var borderWarning = 0
    private var fgBrandPrimary = 0
    private var textPrimary = 0
    private var textTertiary = 0
    private var textDisabled = 0
    private var transparent = 0

    /**
     * The permission helper is built before super.onAttach, so it exists before any view is
     * created. Its result lambda dereferences `viewModel`, which is only set in onResume.
     */
    override fun onAttach(context: Context) {
        permissions = PermissionUtil(this) { _ ->
            // The result itself is not used; only a view model is required
            viewModel!!
        }
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The theme is set on the context before any attribute is resolved, so the MaterialColors
        // lookups below read the active theme's values.
        val theme = ActiveCommsModule.getInstance()._theme
        requireContext().setTheme(theme)

        // Each lookup returns the theme attribute's colour if the theme defines it, and otherwise
        // the fixed palette colour passed as the default.
        borderBrand = MaterialColors.getColor(
            requireContext(),
            R.attr.borderBrand,
            requireContext().resources.getColor(R.color.honorGold400, null)
        )
        fgBrandPrimary = MaterialColors.getColor(
            requireContext(),
            R.attr.fgBrandPrimary,
            requireContext().resources.getColor(R.color.honorGold600, null)
        )
        bgPrimary = MaterialColors.getColor(
            requireContext(),
            R.attr.bgPrimary,
            requireContext().resources.getColor(R.color.battalionBlue950, null)
        )
        bgTertiary = MaterialColors.getColor(
            requireContext(),
            R.attr.bgTertiary,
            requireContext().resources.getColor(R.color.battalionBlue800, null)
        )
        bgQuaternary = MaterialColors.getColor(
            requireContext(),
            R.attr.bgQuaternary,
            requireContext().resources.getColor(R.color.battalionBlue700, null)
        )
        borderTertiary = MaterialColors.getColor(
            requireContext(),
            R.attr.borderTertiary,
            requireContext().resources.getColor(R.color.battalionBlue900, null)
        )
        borderErrorSolid = MaterialColors.getColor(
            requireContext(),
            R.attr.borderErrorSolid,
            requireContext().resources.getColor(R.color.error500, null)
        )
        borderWarning = MaterialColors.getColor(
            requireContext(),
            R.attr.borderWarning,
            requireContext().resources.getColor(R.color.warning400, null)
        )
        textPrimary = MaterialColors.getColor(
            requireContext(),
            R.attr.textPrimary,
            requireContext().resources.getColor(R.color.battalionBlue50, null)
        )
        textTertiary = MaterialColors.getColor(
            requireContext(),
            R.attr.textTertiary,
            requireContext().resources.getColor(R.color.battalionBlue400, null)
        )
        textDisabled = MaterialColors.getColor(
            requireContext(),
            R.attr.textDisabled,
            requireContext().resources.getColor(R.color.battalionBlue500, null)
        )
        // Transparent is read straight from resources with no theme attribute, so it is the same
        // under every theme.
        transparent = requireContext().resources.getColor(R.color.transparent, null)

        // The fragment inflates by hand with attachToRoot false and ignores the layout passed to
        // the constructor. The container adds the returned view.
        val view = inflater.inflate(R.layout.minimal_overlay, container, false)

        // Every bound view must be present; a missing one is reported by its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val addChannelOrExpandButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.addChannelOrExpandButton)
            ?: missingView(R.id.addChannelOrExpandButton)
        // The root is cast without a check, so the layout's top element must be a ConstraintLayout
        // or this throws ClassCastException.
        val commsMinimalOverlay = view as ConstraintLayout
        // The result is discarded, so this only checks that the view exists. A missing view throws
        // here just as it does for the bound ones.
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.monitoredChannel)
            ?: missingView(R.id.monitoredChannel)
        val monitoredChannelActivity = ViewBindings.findChildViewById<TextView>(view, R.id.monitoredChannelActivity)
            ?: missingView(R.id.monitoredChannelActivity)
        val monitoredChannelInfo = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.monitoredChannelInfo)
            ?: missingView(R.id.monitoredChannelInfo)
        val monitoredChannelMuted = ViewBindings.findChildViewById<ImageView>(view, R.id.monitoredChannelMuted)
            ?: missingView(R.id.monitoredChannelMuted)
        val monitoredChannelName = ViewBindings.findChildViewById<TextView>(view, R.id.monitoredChannelName)
            ?: missingView(R.id.monitoredChannelName)
        val monitoredOrAddChannel = ViewBindings.findChildViewById<MaterialCardView>(view, R.id.monitoredOrAddChannel)
            ?: missingView(R.id.monitoredOrAddChannel)
        val quickPlaybackButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.quickPlaybackButton)
            ?: missingView(R.id.quickPlaybackButton)
        val tapPlusToSelectChannelText = ViewBindings.findChildViewById<TextView>(view, R.id.tapPlusToSelectChannelText)
            ?: missingView(R.id.tapPlusToSelectChannelText)
        val toggleMonitoredButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.toggleMonitoredButton)
            ?: missingView(R.id.toggleMonitoredButton)

        // The argument order must match the binding's constructor. The root ConstraintLayout fills
        // the first and third slots.
        binding = MinimalOverlayBinding(
            commsMinimalOverlay, addChannelOrExpandButton, commsMinimalOverlay, monitoredChannelActivity,
            monitoredChannelInfo, monitoredChannelMuted, monitoredChannelName, monitoredOrAddChannel,
            quickPlaybackButton, tapPlusToSelectChannelText, toggleMonitoredButton
        )

        // The super call's return value is ignored; the hand-built binding root is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    /**
     * Clearing the model here means the next onResume after a re-attach fetches it again from the
     * activity's ViewModelStore.
     */
    override fun onDetach() {
        viewModel = null
        super.onDetach()
    }

    override fun onResume() {
        // The model is scoped to the activity, so this fragment and any other fragment of that
        // activity using the same factory share one instance.
        if (viewModel == null) {
            viewModel = ViewModelProvider(requireActivity(), RadioOverlayViewModelFactory()).get(
                RadioOverlayViewModel::class.java
            )
        }

        // onResume runs many times for one view. Comparing owners registers the observers once per
        // view lifecycle and again after the view is recreated, so callbacks are not duplicated.
        if (observedOwner !== viewLifecycleOwner) {
        observedOwner = viewLifecycleOwner
        // Monitored channel changes re-render the whole card. The muted and bottom channel
        // observers below also pass the current monitored value, because their own values are not
        // enough to render the card.
        viewModel!!.monitoredChannel.observe(viewLifecycleOwner) { monitoredChannel: ClientChannel? -> refreshUI(monitoredChannel) }
        viewModel!!.monitoredChannelMuted.observe(viewLifecycleOwner) {
            updateMonitoredChannelMuted(
                viewModel!!.monitoredChannel.value
            )
        }
        // The toggle button is shown only when both the top and bottom channels exist, so a change
        // to the bottom channel must re-run refreshUI.
        viewModel!!.bottomChannel.observe(viewLifecycleOwner) { refreshUI(viewModel!!.monitoredChannel.value)}
        viewModel!!.systemHealth.observe(viewLifecycleOwner) { value: ChannelStatus? ->
            refreshUIForHealth(value)
        }
        viewModel!!.monitoredChannelHealth.observe(viewLifecycleOwner) { health: ChannelStatus? ->
            updateMonitoredChannelHealth(health)
        }
        // Power state controls every colour. refreshEnabled re-applies health, muted and quick
        // playback state so they follow the new value.
        viewModel!!.poweredOn.observe(viewLifecycleOwner) { poweredOn: Boolean ->
            this@MinimalOverlayFragment.refreshEnabled(poweredOn)
        }
        viewModel!!.monitoredChannelActivityState.observe(viewLifecycleOwner) {
            updateMonitoredChannelActivityState(
                it, viewModel!!.monitoredChannel.value
            )
        }
        // When the other channel is active, the toggle button is filled with the brand colour.
        // Otherwise it falls back to an outline-style look with a brand-coloured icon and a
        // transparent background.
        viewModel!!.unmonitoredChannelActivityState.observe(viewLifecycleOwner) {
            val foo = binding.toggleMonitoredButton
            if (uiEnabled() && it.active) {
                foo.iconTint = ColorStateList.valueOf(borderTertiary)
                foo.setBackgroundColor(fgBrandPrimary)
            } else {
                foo.iconTint = ColorStateList.valueOf(fgBrandPrimary)
                foo.setBackgroundColor(transparent)
            }
        }
        // A null status, or the UI being powered off, resets the button to the idle icon and
        // disables it. The stop icon appears only while the status is playing.
        viewModel!!.monitoredChannelQuickPlaybackStatus.observe(viewLifecycleOwner) { status ->
            val button = binding.quickPlaybackButton
            if (uiEnabled() && status != null) {
                button.setIconResource(when (status) {
                    QuickPlayback.Status.playing -> R.drawable.siren_stop
                    else -> R.drawable.siren_qpb
                })
                button.isEnabled = !status.equals(QuickPlayback.Status.unavailable)
            } else {
                button.setIconResource(R.drawable.siren_qpb)
                button.isEnabled = false
            }
        }
        }

        super.onResume()

        // The listeners below need both the binding and the model. Without them the method returns
        // after super.onResume and only the observers registered above stay active.
        if (!this::binding.isInitialized || this.viewModel == null) {
            return
        }


        // In the channel-select state, RECORD_AUDIO is requested before expanding. With a channel
        // chosen, the maximal overlay opens directly.
        binding.addChannelOrExpandButton.setOnClickListener { v: View? ->
            when (viewModel!!.expandedState) {
                ExpandedState.ChannelSelectFragment -> {
                    requestPermissions {
                        expandSwipeUp()
                    }
                }
                else -> expandSwipeUp()
            }
        }

        // Nothing happens unless both channels are set. With top A, bottom B and A monitored, a
        // tap monitors B; a second tap returns to A. If the monitored channel is neither, A is
        // chosen.
        binding.toggleMonitoredButton.setOnClickListener {
            val core = viewModel!!.core
            if (core.topChannel == null || core.bottomChannel == null) {
                return@setOnClickListener
            }
            if (core.topChannel == core.monitoredChannel) {
                core.monitoredChannel = core.bottomChannel
            } else {
                core.monitoredChannel = core.topChannel
            }
            // The change is reported and persisted before the analytics event. The event needs an
            // agency for the channel's id and is skipped if none is found.
            core.reportMonitoredChannelChanged()
            core.saveChannels()
            if (core.analyticsListener != null) {
                val channel = core.monitoredChannel
                if (channel != null) {
                    val agency = core.analyticsListener!!.activeCommsRepo.getAgencyByChannelId(channel.channel.id)
                    if (agency.isPresent) {
                        val payload: MutableMap<String, String> = HashMap()
                        payload["Channel Name"] = channel.channel.name
                        core.analyticsListener!!.sendCustomEvent(
                            "Comms/ROIP/Interface/ChannelToggled",
                            payload, agency.get()
                        )
                    }
                }
            }
        }
        refreshUI(viewModel!!.monitoredChannel.value)
    }

    /**
     * As in the status observer, any known status other than unavailable enables quick playback.
     */
    fun refreshEnabled(enabled: Boolean) {
        binding.commsMinimalOverlay.backgroundTintList =
            ColorStateList.valueOf(if (enabled) bgTertiary else bgQuaternary)

        binding.monitoredOrAddChannel.setCardBackgroundColor(if (enabled) bgPrimary else bgTertiary)
        binding.monitoredChannelName.setTextColor(if (enabled) textPrimary else textDisabled)
        val monitored = viewModel!!.monitoredChannel.value
        val channelActivity = binding.monitoredChannelActivity
        channelActivity.setTextColor(if (enabled) textTertiary else textDisabled)
        // For example, enabled with status playing turns the button on. Enabled with no status yet
        // leaves it off through `?: false`. Disabled always turns it off.
        binding.quickPlaybackButton.isEnabled = enabled && viewModel?.monitoredChannelQuickPlaybackStatus?.value?.let { !it.equals(QuickPlayback.Status.unavailable) } ?: false
        refreshUIForHealth(viewModel!!.systemHealth.value)
        updateMonitoredChannelHealth(viewModel!!.monitoredChannelHealth.value)
        updateMonitoredChannelMuted(monitored)
        if (monitored != null) {
            // This runs last and sets the activity line to the agency name. It overwrites any
            // activity state text written earlier in this pass.
            channelActivity.text = monitored.channel.agencyName
        }
    }

    /**
     * Renders the card for the given channel. It chooses between the select-channel and
     * channel-info layouts by expandedState, not by whether `monitored` is null.
     */
    private fun refreshUI(monitored: ClientChannel?) {
        val channelInfoVisibility: Int
        val channelSelectVisibility: Int
        // The check is by identity, so expandedState must hold this exact enum constant for the
        // plus icon to appear.
        if (viewModel!!.expandedState === ExpandedState.ChannelSelectFragment) {
            binding.addChannelOrExpandButton.setIconResource(R.drawable.ic_plus)
            channelInfoVisibility = View.GONE
            channelSelectVisibility = View.VISIBLE
        } else {
            binding.addChannelOrExpandButton.setIconResource(R.drawable.siren_chevron_up)
            channelInfoVisibility = View.VISIBLE
            channelSelectVisibility = View.GONE
        }

        binding.tapPlusToSelectChannelText.visibility = channelSelectVisibility
        binding.monitoredChannelInfo.visibility = channelInfoVisibility

        val foo = binding.toggleMonitoredButton
        val monitoredChannel = viewModel!!.core
        // The button is visible only when there are two channels to switch between, matching the
        // early return in its click handler.
        if (monitoredChannel.topChannel == null || monitoredChannel.bottomChannel == null) {
            foo.visibility = View.GONE
        } else {
            foo.visibility = View.VISIBLE
        }

        if (monitored != null) {
            binding.monitoredChannelName.text = monitored.channel.name
            binding.monitoredChannelActivity.text = monitored.channel.agencyName
            // `monitoredChannelActivityState` must already have a value whenever a monitored
            // channel is rendered, or the `!!` throws.
            updateMonitoredChannelActivityState(
                viewModel!!.monitoredChannelActivityState.value!!,
                monitored
            )
            // The listener is replaced on every render, so it always toggles the channel passed
            // most recently. The toggle runs on a new thread each time.
            binding.quickPlaybackButton.setOnClickListener {
                Thread { monitored.toggleQuickPlayBack(viewModel!!.core.analyticsListener, "Minimal") }.start()
            }
        }

        uiEnabled()
        // The toggle button is reset to its inactive look on each render. Its active look returns
        // only when the unmonitored activity observer fires again.
        foo.iconTint = ColorStateList.valueOf(fgBrandPrimary)
        foo.setBackgroundColor(transparent)
        updateMonitoredChannelMuted(monitored)
        // The card stroke is set by both the activity and health helpers. refreshEnabled calls the
        // health helper last, so after a full render the stroke shows health (1 for unhealthy,
        // otherwise 0).
        refreshEnabled(uiEnabled())
    }

    /**
     * Writes the state text, and uses a 2-wide brand stroke to highlight the card while the
     * channel is active and the UI is powered on.
     */
    private fun updateMonitoredChannelActivityState(
        activityState: RadioOverlayViewModel.ChannelActivityState,
        monitored: ClientChannel?) {
        val channelActivity = binding.monitoredChannelActivity
        channelActivity.text = activityState.state
        // When powered off, an active channel is shown like an idle one, with the disabled text
        // colour and no stroke.
        if (uiEnabled() && activityState.active) {
            channelActivity.setTextColor(textPrimary)
            val bgFoo = binding.monitoredOrAddChannel
            if (uiEnabled()) {
                bgFoo.strokeColor = borderBrand
                bgFoo.strokeWidth = 2
            } else {
                bgFoo.strokeWidth = 0
            }
        } else {
            channelActivity.setTextColor(if (uiEnabled()) textTertiary else textDisabled)
            val bgFoo = binding.monitoredOrAddChannel
            uiEnabled()
            bgFoo.strokeWidth = 0
        }
        // The expand button's health outline is refreshed only while a channel is being shown.
        if (monitored != null) {
            refreshUIForHealth(viewModel!!.systemHealth.value)
        }
    }

    /**
     * Unhealthy gets a 1-wide error stroke. Any other value, including null, clears the stroke.
     * Powered off always clears it, whatever the health.
     */
    private fun updateMonitoredChannelHealth(health: ChannelStatus?) {
        if (!uiEnabled()) {
            binding.monitoredOrAddChannel.strokeWidth = 0
        } else if (health == ChannelStatus.Unhealthy) {
            binding.monitoredOrAddChannel.strokeColor = borderErrorSolid
            binding.monitoredOrAddChannel.strokeWidth = 1
        } else {
            binding.monitoredOrAddChannel.strokeColor = bgPrimary
            binding.monitoredOrAddChannel.strokeWidth = 0
        }
    }

    /**
     * The icon is shown only when all three hold: powered on, a channel exists and it is muted. It
     * is yellow with conditional unmuting, otherwise red.
     */
    private fun updateMonitoredChannelMuted(monitored: ClientChannel?) {
        val isMuted = uiEnabled() && monitored != null && monitored.muted
        binding.monitoredChannelMuted.visibility = if (isMuted) View.VISIBLE else View.GONE
        if (isMuted) {
            binding.monitoredChannelMuted.imageTintList = ColorStateList.valueOf(
                if (monitored!!.hasConditionalUnmuting()) borderWarning else borderErrorSolid
            )
        }
    }

    /**
     * Marks an unhealthy system by outlining the expand button and tinting its icon in the error
     * colour. A null status counts as healthy.
     */
    private fun refreshUIForHealth(systemStatus: ChannelStatus?) {
        if (uiEnabled() && systemStatus == ChannelStatus.Unhealthy) {
            binding.addChannelOrExpandButton.strokeColor = ColorStateList.valueOf(borderErrorSolid)
            binding.addChannelOrExpandButton.iconTint = ColorStateList.valueOf(borderErrorSolid)
            binding.addChannelOrExpandButton.strokeWidth = 1
        } else {
            binding.addChannelOrExpandButton.iconTint = ColorStateList.valueOf(fgBrandPrimary)
            binding.addChannelOrExpandButton.strokeColor = ColorStateList.valueOf(bgPrimary)
            binding.addChannelOrExpandButton.strokeWidth = 0
        }
    }

    /**
     * A missing poweredOn value counts as off, so every helper renders the disabled look until the
     * first value arrives.
     */
    private fun uiEnabled(): Boolean {
        return viewModel!!.poweredOn.value ?: false
    }

    /**
     * Opens what the overlay expands to: channel selection while no channel is chosen, otherwise
     * the maximal overlay.
     */
    private fun expandSwipeUp() {
        // The model is captured once so both branches use the same instance, even if onDetach
        // clears the field during navigation.
        val model = viewModel!!
        if (model.expandedState == ExpandedState.ChannelSelectFragment) {
            // Clearing this before opening the dialog means the pick is not tied to any earlier
            // channel being replaced. The model receives the result as the dialog's listener.
            model.channelBeingReplaced = null
            val channelSelect = ChannelSelectDialogFragment()
            channelSelect.listener = model
            model.navigator.navigateTo(channelSelect, parentFragmentManager, "ChannelSelectFragment")
        } else {
            model.navigator.navigateTo(MaximalOverlayFragment(), parentFragmentManager, "MaximalOverlayFragment")
            model.core.analyticsListener.sendOverlayExpansionEvent(true)
        }
    }

    /**
     * Asks for RECORD_AUDIO with two string resources for its messages, and hands the callback to
     * PermissionUtil. The button handler puts expansion in that callback.
     */
    private fun requestPermissions(callback: Runnable) {
        permissions.requestPermission(
            Manifest.permission.RECORD_AUDIO,
            requireContext().getString(R.string.need_coms_name),
            requireContext().getString(R.string.need_coms_goto),
            callback
        )
    }
}
