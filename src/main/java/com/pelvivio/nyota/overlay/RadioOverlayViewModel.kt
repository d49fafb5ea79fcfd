/*
 * Backs the radio overlay screen. It copies the shared radio core's top, bottom and monitored
 * channels into LiveData that views observe, and turns user actions into calls on that core plus
 * analytics events. Channel callbacks such as volume and quick-playback changes pass in the source
 * channel, which is matched against the stored slot channels to pick the LiveData to post to;
 * postValue lets these calls come from any thread. Channel selection either swaps a channel into
 * the slot holding channelBeingReplaced or hands a fresh pick to the core. Health comes from each
 * slot's connection state through mapConnectionStatus, and a one-shot timer reports a connection
 * that has lasted a minute.
 */
package com.pelvivio.nyota.overlay

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.QuickPlayback.Status
import com.pelvivio.nyota.channelSlot.ChannelSlot
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.connection.ClientChannel.ClientChannelListener.MuteTrigger
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.overlay.ChannelStatus.Empty
import com.pelvivio.nyota.overlay.ChannelStatus.Healthy
import com.pelvivio.nyota.overlay.ChannelStatus.Poor
import com.pelvivio.nyota.overlay.ChannelStatus.Unhealthy
import com.pelvivio.nyota.ui.ActiveCommsNavigator
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectListener
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

class RadioOverlayViewModel : ViewModel(), ChannelSelectListener {

    /**
     * Resolved once, when the view model is built. The two non-null assertions throw if the module
     * or its radio core is not set up yet, so the overlay can only be created after that.
     */
    @JvmField val core: RadioCore = ActiveCommsModule.instance?.radioCore!!

    /**
     * Lazy, so the license is checked on the first read of this LiveData, not at construction. A
     * missing repo counts as no license and hides the overlay.
     */
    val overlayVisible: MutableLiveData<Boolean> by lazy {
        // Initialize the overlay visibility based on whether the user has a Comms license
        val hasACommsLicense = core.repo?.hasACommsLicense() ?: false
        MutableLiveData(hasACommsLicense)
    }

    /*
     * Audio state for each ClientChannel
     */
    val topChannel: MutableLiveData<ClientChannel?> by lazy { MutableLiveData(core.topChannel) }
    /**
     * The lazy slot values snapshot the core's channels and mute flags at first access; after that
     * they change only through posts.
     */
    val topChannelMuted: MutableLiveData<Boolean> by lazy { MutableLiveData(core.topChannel?.muted ?: false) }
    val topChannelVolume: MutableLiveData<Int> by lazy { MutableLiveData(0) } // 0-6 volume level

    val bottomChannel: MutableLiveData<ClientChannel?> by lazy { MutableLiveData(core.bottomChannel) }
    val bottomChannelMuted: MutableLiveData<Boolean> by lazy { MutableLiveData(core.bottomChannel?.muted ?: false) }
    val bottomChannelVolume: MutableLiveData<Int> by lazy { MutableLiveData(0) } // 0-6 volume level

    /**
     * When non-null, onChannelClicked puts the picked channel into whichever slot holds this
     * channel instead of doing a normal select.
     */
    @JvmField var channelBeingReplaced: CommsChannel? = null

    /**
     * Stays set while a persisted-connection report is pending and also after it has fired.
     * checkPersistedConnectionTimer clears it only when no slot is connected.
     */
    var persistedConnectionTimer: Timer? = null

    val monitoredChannel: MutableLiveData<ClientChannel?> by lazy { MutableLiveData(core.monitoredChannel) }
    val monitoredChannelMuted: MutableLiveData<Boolean> by lazy { MutableLiveData(core.monitoredChannel?.muted ?: false) }
    val monitoredChannelVolume: MutableLiveData<Int> by lazy { MutableLiveData(0) } // 0-6 volume level

    val channelsCanJoin: MutableLiveData<List<CommsChannel>> by lazy { MutableLiveData(core.getChannelsCanJoin()) }

    val topChannelQuickPlaybackStatus: MutableLiveData<Status> by lazy { MutableLiveData(Status.unavailable) }
    val bottomChannelQuickPlaybackStatus: MutableLiveData<Status> by lazy { MutableLiveData(Status.unavailable) }
    val monitoredChannelQuickPlaybackStatus: MutableLiveData<Status> by lazy { MutableLiveData(Status.unavailable) }

    /**
     * These start as an empty, inactive state until a quick-playback change posts a computed one.
     */
    val topChannelActivityState = MutableLiveData<ChannelActivityState>(ChannelActivityState("", false))
    val bottomChannelActivityState = MutableLiveData<ChannelActivityState>(ChannelActivityState("", false))
    val monitoredChannelActivityState = MutableLiveData<ChannelActivityState>(ChannelActivityState("", false))
    val unmonitoredChannelActivityState = MutableLiveData<ChannelActivityState>(ChannelActivityState("",false))

    /**
     * systemHealth and monitoredChannelHealth read Empty until updateSystemHealth posts them.
     */
    val topChannelHealth = MutableLiveData<ChannelStatus>(Empty)
    val bottomChannelHealth = MutableLiveData<ChannelStatus>(Empty)
    val topChannelBridgeStatus = MutableLiveData(ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE)
    val bottomChannelBridgeStatus = MutableLiveData(ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE)
    val monitoredChannelHealth = MutableLiveData<ChannelStatus>(Empty)
    val systemHealth = MutableLiveData<ChannelStatus>(Empty)

    /*
     * Whether the radio core is powered on
     */
    val poweredOn = MutableLiveData(core.on)

    val navigator = ActiveCommsNavigator()

    /**
     * Registers this view model as the core's active-channel listener and as the listener of the
     * two slot channels present at construction.
     */
    init {
        core.activeChannelListener = this
        core.topChannel?.listener = this
        core.bottomChannel?.listener = this
    }

    /**
     * Which slot of the overlay a channel is in.
     */
    enum class ChannelTarget { TOP, BOTTOM }

    /**
     * Text and active flag shown for a channel. Equality and hash compare both fields, so two
     * states with the same text and flag are equal.
     */
    class ChannelActivityState(
        val state: String,
        val active: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChannelActivityState) return false

            if (state != other.state) return false
            if (active != other.active) return false

            return true
        }

        override fun hashCode(): Int {
            var result = state.hashCode()
            result = 31 * result + active.hashCode()
            return result
        }

        override fun toString(): String {
            return "ChannelActivityState(state=$state, active=$active)"
        }
    }

    /**
     * Shows the full overlay when the core has a top channel and the channel picker otherwise. It
     * reads the core on every access, not the cached LiveData.
     */
    val expandedState: ExpandedState
        get() =
            if (core.topChannel != null) {
                ExpandedState.MaximalOverlayFragment
            } else {
                ExpandedState.ChannelSelectFragment
            }

    /**
     * Reads the LiveData slot values, not the core. The early return keeps at most one timer.
     * Because the fired task leaves the field set, a second report needs both slots to disconnect
     * first, which clears the field.
     */
    fun checkPersistedConnectionTimer() {
        if (topChannel.value?.connected() == true || bottomChannel.value?.connected() == true) {
            if (persistedConnectionTimer != null) {
                return
            }
            // Report a persisted connection once a channel has stayed connected for a minute
            persistedConnectionTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the timer's own thread a minute later and reads the top slot at
                        // that moment, so only a channel then in the top slot is reported.
                        val channel = topChannel.value?.channel
                        if (channel != null) {
                            core.analyticsListener?.sendPersistedConnectionEvent(channel)
                        }
                        // The timer holds a single task, so its thread ends once the task has run.
                        this@apply.cancel()
                    }
                }, 60000L)
            }
        } else {
            persistedConnectionTimer?.cancel()
            persistedConnectionTimer = null
        }
    }

    /**
     * Cancelling here stops a pending report from firing after the view model is gone.
     */
    override fun onCleared() {
        persistedConnectionTimer?.cancel()
        super.onCleared()
    }

    /**
     * Has two modes. With channelBeingReplaced set, the picked channel is swapped into the slot
     * holding it; otherwise the core selects it normally. In replace mode, picking the replaced
     * channel itself, or one already in either slot, only logs a warning. If neither slot holds
     * the replaced channel, nothing is swapped, but channels are still saved, the service is
     * refreshed and the event is sent with isTopChannel false.
     */
    override fun onChannelClicked(channel: CommsChannel) {
        // This nullable lookup shadows the core property, so a missing module makes the click do
        // nothing.
        val core = ActiveCommsModule.instance?.radioCore
        if (channelBeingReplaced != null) {
            if (core != null) {
                if (channelBeingReplaced == channel) {
                    Log.w("RadioCore", "Channel " + channel.name + " is identical to channel being replaced (" + channelBeingReplaced!!.name + "), ignoring select")
                } else if ((core.topChannel != null && core.topChannel!!.channel == channel)
                        || (core.bottomChannel != null && core.bottomChannel!!.channel == channel)) {
                    Log.w("RadioCore", "Channel " + channel.name + " is already active, ignoring select")
                } else {
                    val isTopChannel: Boolean
                    if (core.topChannel != null && core.topChannel!!.channel == channelBeingReplaced) {
                        // Captured before the slot is reassigned. Afterwards the comparison would
                        // test the new channel, and a monitored slot would lose its monitored
                        // status.
                        val isMonitoredChannel = core.topChannel == core.monitoredChannel
                        core.topChannel!!.disconnect()
                        core.topChannel = core.createClientChannelFor(channel, core.topSpeaker)
                        // A powered-off radio gets the new channel without connecting it.
                        if (core.on) {
                            core.topChannel!!.connect()
                        }
                        core.reportTopChannelChanged()
                        if (isMonitoredChannel) {
                            core.monitoredChannel = core.topChannel
                            core.reportMonitoredChannelChanged()
                        }
                        isTopChannel = true
                    } else if (core.bottomChannel != null && core.bottomChannel!!.channel == channelBeingReplaced) {
                        val isMonitoredChannel = core.bottomChannel == core.monitoredChannel
                        core.bottomChannel!!.disconnect()
                        core.bottomChannel = core.createClientChannelFor(channel, core.bottomSpeaker)
                        if (core.on) {
                            core.bottomChannel!!.connect()
                        }
                        core.reportBottomChannelChanged()
                        if (isMonitoredChannel) {
                            core.monitoredChannel = core.bottomChannel
                            core.reportMonitoredChannelChanged()
                        }
                        isTopChannel = false
                    } else {
                        isTopChannel = false
                    }
                    // Runs after whichever branch was taken, so the new slot layout is stored and
                    // applied by the core.
                    core.saveChannels()
                    core.refreshService()

                    core.analyticsListener?.sendChannelSelectedEvent(
                        channel,
                        isTopChannel,
                        2
                    )
                }
            }
        } else {
            if (core != null) {
                // On the normal path the core decides which slot gets the channel. The event's top
                // flag is read afterwards by comparing the top slot's channel.
                core.selectChannel(channel, true)

                // send the event for channel select
                core.analyticsListener?.sendChannelSelectedEvent(
                    channel, core.topChannel!!.channel == channel, 1)
            }
        }
    }

    /**
     * Maps a dB falloff to the 0-6 level. A falloff of -10 gives 11*25/35 = 7.86, clamped to 6;
     * -20 gives 4.71, truncated to 4; -35 or lower gives 0. The level goes to the matching top or
     * bottom slot and is checked separately for monitored, because the monitored channel can be
     * the same object as a slot.
     */
    fun onVolumeChanged(source: ClientChannel, volume: Float) {
        var volumeLevel = 0

        if (volume < 0) {
            // the dB falloff is a negative number
            volumeLevel = min(6f, max(0f, 11 * ((35f + volume) / 35.0f))).toInt()
        }

        if (source == topChannel.value) {
            topChannelVolume.postValue(volumeLevel)
        } else if (source == bottomChannel.value) {
            bottomChannelVolume.postValue(volumeLevel)
        }

        if (source == monitoredChannel.value) {
            monitoredChannelVolume.postValue(volumeLevel)
        }
    }

    /**
     * Top and bottom are exclusive, but the monitored check runs on its own because the monitored
     * channel is set to one of the slot channels. A source that matches no stored channel posts
     * nothing.
     */
    fun quickPlaybackStatusChanged(source: ClientChannel, status: Status?) {
        // Update the channel activity state too
        val quickPlayback = source.qpb
        if (source == topChannel.value) {
            topChannelQuickPlaybackStatus.postValue(status)
            topChannelActivityState.postValue(getChannelActivityState(
                    source.channel.agencyName, source.currentSpeakers, status, quickPlayback.latestTransmissionTimestamp))
        } else if (source == bottomChannel.value) {
            bottomChannelQuickPlaybackStatus.postValue(status)
            bottomChannelActivityState.postValue(getChannelActivityState(
                    source.channel.agencyName, source.currentSpeakers, status, quickPlayback.latestTransmissionTimestamp))
        }

        if (source == monitoredChannel.value) {
            monitoredChannelQuickPlaybackStatus.postValue(status)
            monitoredChannelActivityState.postValue(getChannelActivityState(
                    source.channel.agencyName, source.currentSpeakers, status, quickPlayback.latestTransmissionTimestamp))
        }
    }

    /**
     * Checks cases in order. Powered off gives an empty, inactive state. Playing with a timestamp
     * gives the transmission time as 24-hour HH:mm in the device zone, marked active. Playing with
     * no timestamp falls through to the empty state. Otherwise the speakers are listed, or the
     * default text is shown when there are none. Example: speakers A and B give "A, B are
     * talking...", active.
     */
    fun getChannelActivityState(
        defaultState: String,
        currentSpeakers: List<String>,
        quickPlaybackState: Status?,
        latestTransmissionTimestamp: Instant?
    ) : ChannelActivityState {
        if (poweredOn.value == true) {
            if (quickPlaybackState == Status.playing) {
                if (latestTransmissionTimestamp != null) {
                    // Quick playback is playing, so show the time of the latest transmission
                    val formatter = DateTimeFormatter.ofPattern("HH:mm")
                    val time = latestTransmissionTimestamp.atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter)
                    return ChannelActivityState(time, true)
                }
            } else {
                if (currentSpeakers.isNotEmpty()) {
                    // someone is speaking on this channel, so list the speakers
                    val currentSpeakersList = if (currentSpeakers.size == 1) {
                        currentSpeakers[0] + " is talking..."
                    } else {
                        currentSpeakers.joinToString(", ") + " are talking..."
                    }

                    return ChannelActivityState(currentSpeakersList, true)
                } else {
                    // no one speaking, show the default state
                    return ChannelActivityState(defaultState, false)
                }
            }
        }

        return ChannelActivityState("", false)
    }

    /**
     * Reads muted after the toggle, so it reports the new state. A mute event also says whether
     * any tone selection is enabled and whether alert unmuting is on.
     */
    fun sendChannelMuteChangedEvent(channel: ClientChannel, channelListenedTo: Boolean) {
        if (channel.muted) {
            core.analyticsListener?.sendChannelMutedEvent(channel.channel,
                channel.channel.toneSelections.stream().anyMatch { tone -> tone.enabled },
                channel.channel.alertUnmutingEnabled, channelListenedTo)
        } else {
            core.analyticsListener?.sendChannelUnmutedEvent(channel.channel, MuteTrigger.Manual, channelListenedTo)
        }
    }

    /**
     * Turns the radio on or off and reports the state it ended in.
     */
    fun togglePower() {
        core.setOn(!core.on)
        core.analyticsListener.sendCustomEvent(
            if (core.on) "Comms/ROIP/Interface/On" else "Comms/ROIP/Interface/Off", HashMap(), null
        )
    }

    fun toggleTopMuted() = toggleMuted(topChannel.value, true)

    fun toggleBottomMuted() = toggleMuted(bottomChannel.value, false)

    /**
     * A user's mute or unmute of a slot's channel; the channel posts its new mute state itself.
     */
    private fun toggleMuted(channel: ClientChannel?, top: Boolean) {
        // An empty slot is ignored, so there is no toggle and no event.
        if (channel == null) return
        channel.toggleMute(MuteTrigger.Manual)
        sendChannelMuteChangedEvent(channel, top)
    }

    fun updateSystemHealth() {

        // An empty slot maps to Empty and a poor connection to Poor, and both count as healthy
        // here. Only reconnecting and disconnected make the system unhealthy.
        val topChannelHealthy = mapConnectionStatus(core.topChannel?.connectionState) != Unhealthy
        val bottomChannelHealthy = mapConnectionStatus(core.bottomChannel?.connectionState) != Unhealthy

        systemHealth.postValue(
            if (topChannelHealthy && bottomChannelHealthy) Healthy else Unhealthy
        )

        // Matched by equality against the slots, in order. If monitored and top are both null, the
        // first branch matches and the empty top slot counts as healthy. A monitored value that
        // matches neither slot reports Unhealthy.
        val monitoredHealthy = when (core.monitoredChannel) {
            core.topChannel -> topChannelHealthy
            core.bottomChannel -> bottomChannelHealthy
            else -> false
        }
        monitoredChannelHealth.postValue(
            if (monitoredHealthy) Healthy else Unhealthy
        )
    }

    companion object {
        @JvmStatic
        fun mapConnectionStatus(state: ChannelSlot.ConnectionState?): ChannelStatus =
            when (state) {
                ChannelSlot.ConnectionState.CONNECTION_STATE_GOOD -> Healthy
                // Not known yet: a connection is being set up
                ChannelSlot.ConnectionState.CONNECTION_STATE_UNKNOWN -> Healthy
                ChannelSlot.ConnectionState.CONNECTION_STATE_POOR -> Poor
                ChannelSlot.ConnectionState.CONNECTION_STATE_RECONNECTING -> Unhealthy
                ChannelSlot.ConnectionState.CONNECTION_STATE_DISCONNECTED -> Unhealthy
                null -> Empty
            }
    }
}
