/*
 * RadioCore keeps up to two live ClientChannel objects, a top slot and a bottom slot, each with
 * its own AudioTrackSpeaker, and marks one of them as the monitored channel. It pushes their state
 * to a RadioOverlayViewModel through postValue calls. dataRefreshed restores the saved channels
 * and power state from SharedPreferences the first time it runs, and later re-checks that the user
 * may still use each active channel. selectChannel, removeChannel and setOn change the slots, save
 * them and call the report methods and refreshService, which shows or drops the foreground
 * notification. setOn does nothing until initialDataLoaded has been set by the first
 * dataRefreshed, and a network observer reconnects or disconnects the channels while the radio is
 * on.
 */
package com.pelvivio.nyota.overlay

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.pelvivio.nyota.ActiveCommsForegroundService
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.QuickPlayback
import com.pelvivio.nyota.QuickPlayback.Status
import com.pelvivio.nyota.SoundPlayer
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.connection.AudioTrackSpeaker
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.connection.NetworkStatusMonitor
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.overlay.RadioOverlayViewModel.ChannelTarget
import com.pelvivio.nyota.util.AudioDebugModeUtil
import com.pelvivio.nyota.util.AudioUtils
import com.brilazo.app.R
import java.util.function.Consumer
import java.util.stream.Collectors

/**
 * Central facade for all radio-management business logic
 * Contains references to [ClientChannel]s, [AudioTrackSpeaker]s etc.
 * Has no references to Android UI Components (MutableLiveData replaces them)
 */
class RadioCore(
    private val platform: AndroidRadioCorePlatform,
    @JvmField val analyticsListener: MixpanelAnalyticsListener,
    @JvmField val repo: ActiveCommsRepo,
    private val sharedPreferences: SharedPreferences
) : LifecycleOwner, ActiveCommsRepo.RadioDataListener {

    /**
     * Moved to STARTED in init and never moved further in this class, so LiveData observers
     * registered against this owner stay active for its whole life.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    fun getChannelsCanJoin(): ArrayList<CommsChannel> {
        // peek writes isSelected on the repo's own CommsChannel objects; collect is the terminal
        // step that makes peek run for each element. The flag is cleared first, so a channel that
        // has just left a slot shows as unselected again.
        return repo.getChannelsCanJoin().stream().peek { channel: CommsChannel ->
            channel.isSelected = false
            if (topChannel?.channel?.equals(channel) == true) {
                channel.isSelected = true
            }
            if (bottomChannel?.channel?.equals(channel) == true) {
                channel.isSelected = true
            }
        }.collect(Collectors.toCollection { ArrayList() })
    }

    // Determines whether or not this radio has been turned on.  Does not
    // guarantee that the channels are currently connected for playback.
    @JvmField var on = false

    /**
     * One factory is shared by every ClientChannel that createClientChannelFor builds.
     */
    private val connectionFactory = ClientChannel.RtpRtcpConnectionFactory()
    /**
     * selectChannel fills the top slot before the bottom one, and removeChannel moves the bottom
     * channel up when the top one goes. In this class monitoredChannel is only ever set to
     * topChannel, bottomChannel or null.
     */
    @JvmField var topChannel: ClientChannel? = null
    @JvmField var bottomChannel: ClientChannel? = null
    @JvmField var monitoredChannel: ClientChannel? = null
    /**
     * Created once in init. Both stay null if creating the audio tracks fails, and channels then
     * get a null speaker.
     */
    @JvmField var topSpeaker: AudioTrackSpeaker? = null
    @JvmField var bottomSpeaker: AudioTrackSpeaker? = null

    // indicates that initial channel subscription has been processed by radio core
    // this is to prevent premature actions that involve connection decisions before its know
    // which channels will be subscribed
    @JvmField var initialDataLoaded = false

    /**
     * refreshService returns at once while this is null.
     */
    @JvmField var service: ActiveCommsForegroundService? = null

    // Installed as a network change observer, and we should reconnect
    // channels when the network changes and the radio is in the "on"
    // state.
    private val mNetworkChangeObserver: Consumer<Boolean> = Consumer { connected ->
        if (on) {
            // On reconnect, each existing channel is marked as an automatic attempt, then torn
            // down and connected again so it uses the new network.
            if (connected) {
                val from = ClientChannel.ConnectionAttemptSource.AUTOMATIC
                if (topChannel != null) {
                    topChannel!!.connectionAttemptSource = from
                    topChannel!!.disconnect()
                    topChannel!!.connect(true)
                }
                if (bottomChannel != null) {
                    bottomChannel!!.connectionAttemptSource = from
                    bottomChannel!!.disconnect()
                    bottomChannel!!.connect(true)
                }
            } else {
                // When the network is lost the channels are only disconnected. The slots stay
                // filled so that the next connected event can reconnect them.
                if (topChannel != null) topChannel!!.disconnect()
                if (bottomChannel != null) bottomChannel!!.disconnect()
            }
        }
    }
    /**
     * Passed into every ClientChannel that is created.
     */
    val version: String = platform.version
    val deviceId: String = platform.deviceId

    /**
     * Whether the device has a network; channels connect only while it does.
     */
    val networkMonitor: NetworkStatusMonitor = platform.networkMonitor

    /**
     * Used to receive radio state notifications
     */
    var activeChannelListener: RadioOverlayViewModel? = null
    /**
     * Read when a ClientChannel is created, so channels created before this is set receive null.
     */
    var soundPlayer: SoundPlayer? = null

    /**
     * Compares by identity (===). A ClientChannel that is equal to a slot but is a different
     * object yields null, and the callers below then skip the overlay update.
     */
    fun clientChannelToTarget(channel: ClientChannel): ChannelTarget? {
        if (topChannel === channel) {
            return ChannelTarget.TOP
        }
        if (bottomChannel === channel) {
            return ChannelTarget.BOTTOM
        }
        Log.w(
            TAG,
            "Unable to determine if '" + channel.channel.name + "' is the top or bottom channel"
        )
        return null
    }

    /**
     * Create a client channel object for the specified [CommsChannel]
     * and the specified [com.pelvivio.nyota.connection.AudioTrackSpeaker]
     * @param channel
     * @param speaker
     */
    fun createClientChannelFor(
        channel: CommsChannel,
        speaker: AudioTrackSpeaker?
    ): ClientChannel {
        // The !! throws if the repo has no member for this channel. selectChannel calls this
        // without checking first.
        return ClientChannel(
            channel, repo.getMyMemberForChannel(channel)!!,
            this, speaker, soundPlayer, version, connectionFactory
        )
    }

    init {
        // The owner must be STARTED before observe, otherwise the network observer below would not
        // receive values yet.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        repo.setRadioDataListener(this)

        /*
         * Observer will get called immediately with the current
         * network state
         */networkMonitor.observe(
            this,
            Observer<Boolean?> { observedValue: Boolean? ->
                mNetworkChangeObserver.accept(
                    observedValue == true
                )
            })
        // Each slot gets its own AudioTrack so the two channels can play independently. If the
        // first creation throws, the second track is not created and both speakers stay null.
        try {
            val audioTrack = AudioUtils.createAudioTrack()
            topSpeaker = AudioTrackSpeaker(audioTrack)
            val audioTrack2 = AudioUtils.createAudioTrack()
            bottomSpeaker = AudioTrackSpeaker(audioTrack2)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create audio tracks", e)
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Called when [ClientChannel] playback volume has changed
     */
    fun onVolumeChanged(source: ClientChannel, volume: Float) {
        val channel = clientChannelToTarget(source)
        if (activeChannelListener != null && channel != null) {
            val isMonitoredChannel = monitoredChannel === source
            var vol = 0
            // Only negative volumes give a level above 0, clamped to 0..6. For example, -28 gives
            // 11*(7/35)=2.2, which becomes 2. Anything from about -15.9 up to 0 reaches the cap of
            // 6, and -35 or lower gives 0.
            if (volume < 0) {
                vol = ((11 * ((volume + 35.0f) / 35.0f)).coerceAtLeast(0f).coerceAtMost(6f)).toInt()
            }
            when (channel) {
                ChannelTarget.TOP -> activeChannelListener!!.topChannelVolume.postValue(vol)
                ChannelTarget.BOTTOM -> activeChannelListener!!.bottomChannelVolume.postValue(vol)
            }
            if (isMonitoredChannel) {
                activeChannelListener!!.monitoredChannelVolume.postValue(vol)
            }
        }
    }

    /**
     * Builds the activity state once, posts it with the status to the matching slot, and posts it
     * again to the monitored fields when this channel is the monitored one. setOn also calls this
     * through connectionListener after clearing the quick playback data.
     */
    fun quickPlaybackStatusChanged(source: ClientChannel, status: Status) {
        val overlayListener = activeChannelListener
        val target = clientChannelToTarget(source)
        if (overlayListener != null && target != null) {
            val isMonitoredChannel = monitoredChannel === source
            val channelActivityState = overlayListener.getChannelActivityState(
                source.channel.agencyName,
                source.currentSpeakers,
                status,
                source.qpb.latestTransmissionTimestamp
            )
            when (target) {
                ChannelTarget.TOP -> {
                    overlayListener.topChannelQuickPlaybackStatus.postValue(status)
                    overlayListener.topChannelActivityState.postValue(channelActivityState)
                }
                ChannelTarget.BOTTOM -> {
                    overlayListener.bottomChannelQuickPlaybackStatus.postValue(status)
                    overlayListener.bottomChannelActivityState.postValue(channelActivityState)
                }
            }

            if (isMonitoredChannel) {
                overlayListener.monitoredChannelQuickPlaybackStatus.postValue(status)
                overlayListener.monitoredChannelActivityState.postValue(channelActivityState)
            }
        }
    }

    /**
     * Show or hide the foreground service notification based on whether
     * the radio is on with a top channel
     */
    fun refreshService() {
        val svc = service ?: return
        // Being on with no top channel also stops the service, which can happen after setOn forces
        // the radio on with empty slots.
        if (!on || topChannel == null) {
            svc.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            svc.stopSelf()
            return
        }
        // From Android 12 a PendingIntent must state whether it is mutable, so that branch passes
        // FLAG_MUTABLE; older versions use FLAG_UPDATE_CURRENT.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val notification = NotificationCompat.Builder(svc, "com.pelvivio.comms")
            .setContentIntent(
                PendingIntent.getActivity(
                    svc,
                    0,
                    Intent(svc, ActiveCommsModule::class.java),
                    pendingIntentFlags
                )
            )
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_logo_foreground)
            .setContentTitle("ActiveComms is running in the background")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        // The notification id is always 2, so calling this again while already in the foreground
        // replaces the same notification instead of adding one.
        ServiceCompat.startForeground(
            svc,
            2,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        )
    }

    /**
     * Remove a channel
     * @param activeChannel
     */
    fun removeChannel(activeChannel: ClientChannel) {
        // Compares with equals, unlike clientChannelToTarget. Removing the top channel moves any
        // bottom channel up, together with its speaker, and makes the new top the monitored one,
        // or null when there was no bottom.
        var hadBottom = false
        if (activeChannel == topChannel) {
            if (topChannel != null) {
                topChannel!!.disconnect() // Modify the topChannel reference
                topChannel = null
                if (bottomChannel != null) {
                    topChannel = bottomChannel
                    bottomChannel = null
                    hadBottom = true

                    /**
                     * Swap AudioTrackSpeaker objects as well.  Otherwise, turning
                     * off either channel later would just turn off the primary
                     * speaker output
                     */
                    val tmp = topSpeaker
                    topSpeaker = bottomSpeaker
                    bottomSpeaker = tmp
                }
                /**
                 * Move monitor to top channel, whether it was bottom channel beforehand or not
                 */
                monitoredChannel = topChannel
                // The reports run only after all slots and the monitor are final, so the overlay
                // never sees a half-swapped state.
                reportTopChannelChanged()
                reportMonitoredChannelChanged()
                // With a bottom channel promoted, the top slot is still filled, so the service
                // keeps running. Otherwise the top is now null and refreshService stops it.
                if (hadBottom) {
                    reportBottomChannelChanged()
                } else {
                    refreshService()
                }
                saveChannels()
            }
        } else if (activeChannel == bottomChannel) {
            if (bottomChannel != null) {
                // The monitor moves to the top channel before the bottom one is dropped, so it
                // never points at a removed channel.
                if (monitoredChannel != null && monitoredChannel!!.equals(bottomChannel)) {
                    monitoredChannel = topChannel
                    reportMonitoredChannelChanged()
                }
                bottomChannel!!.disconnect()
                bottomChannel = null
                saveChannels()
                reportBottomChannelChanged()
            }
        }
    }

    /**
     * Posts a full snapshot of the bottom slot. An empty slot gives the default bridge status, an
     * empty activity state and a null quick playback status. The volume meter restarts at 0, and
     * channelsCanJoin is refreshed so the selection flags follow the slot change.
     */
    fun reportBottomChannelChanged() {
        val listener = activeChannelListener
        if (listener != null) {
            val client = bottomChannel
            listener.bottomChannel.postValue(client)
            listener.bottomChannelHealth.postValue(
                RadioOverlayViewModel.mapConnectionStatus(client?.connectionState)
            )
            listener.bottomChannelBridgeStatus.postValue(
                client?.bridgeStatus ?: ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE
            )
            listener.bottomChannelVolume.postValue(0)
            listener.bottomChannelQuickPlaybackStatus.postValue(client?.quickPlaybackStatus())
            listener.bottomChannelActivityState.postValue(
                if (client == null)
                    RadioOverlayViewModel.ChannelActivityState("", false)
                else listener.getChannelActivityState(
                    client.channel.agencyName,
                    client.currentSpeakers,
                    client.quickPlaybackStatus(),
                    client.qpb.latestTransmissionTimestamp
                )
            )
            listener.updateSystemHealth()
            listener.checkPersistedConnectionTimer()
            listener.channelsCanJoin.postValue(listener.core.getChannelsCanJoin())
        }
    }

    /**
     * An empty monitor posts an empty activity state and Status.unavailable rather than null.
     */
    fun reportMonitoredChannelChanged() {
        val listener = activeChannelListener
        if (listener != null) {
            val client = monitoredChannel
            listener.monitoredChannel.postValue(client)
            if (client == null) {
                listener.monitoredChannelActivityState.postValue(
                    RadioOverlayViewModel.ChannelActivityState("", false)
                )
                listener.monitoredChannelQuickPlaybackStatus.postValue(Status.unavailable)
            } else {
                listener.monitoredChannelActivityState.postValue(
                    listener.getChannelActivityState(
                        client.channel.agencyName,
                        client.currentSpeakers,
                        client.quickPlaybackStatus(),
                        client.qpb.latestTransmissionTimestamp
                    )
                )
                listener.monitoredChannelQuickPlaybackStatus.postValue(client.quickPlaybackStatus())
            }
            listener.updateSystemHealth()
        }
    }

    /**
     * Informs the overlay view that the top channel has changed
     */
    fun reportTopChannelChanged() {
        val listener = activeChannelListener
        if (listener != null) {
            val client = topChannel
            listener.topChannel.postValue(client)
            listener.topChannelHealth.postValue(
                RadioOverlayViewModel.mapConnectionStatus(client?.connectionState)
            )
            listener.topChannelBridgeStatus.postValue(
                client?.bridgeStatus ?: ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE
            )
            listener.topChannelVolume.postValue(0)
            listener.topChannelQuickPlaybackStatus.postValue(client?.quickPlaybackStatus())
            listener.topChannelActivityState.postValue(
                if (client == null)
                    RadioOverlayViewModel.ChannelActivityState("", false)
                else
                    listener.getChannelActivityState(
                        client.channel.agencyName,
                        client.currentSpeakers,
                        client.quickPlaybackStatus(),
                        client.qpb.latestTransmissionTimestamp
                    )
            )
            listener.updateSystemHealth()
            listener.checkPersistedConnectionTimer()
            listener.channelsCanJoin.postValue(listener.core.getChannelsCanJoin())
        }
    }

    /**
     * An empty slot stores a null id, which removes that key from SharedPreferences, and a muted
     * flag of false. commit = false writes asynchronously with apply.
     */
    fun saveChannels() {
        val topChan = topChannel
        val topChannelId = topChan?.channel?.id
        val topChannelMuted = topChan?.muted ?: false
        val bottomChan = bottomChannel
        val bottomChannelId = bottomChan?.channel?.id
        val bottomChannelMuted = bottomChan?.muted ?: false
        val monitoredChannelId = monitoredChannel?.channel?.id
        sharedPreferences.edit(commit = false) {
            putString("topChannel", topChannelId)
            putBoolean("topChannelMuted", topChannelMuted)
            putString("bottomChannel", bottomChannelId)
            putBoolean("bottomChannelMuted", bottomChannelMuted)
            putString("monitoredChannel", monitoredChannelId)
        }
    }

    /**
     * Select the specified channel
     * @param channel
     */
    fun selectChannel(channel: CommsChannel, persist: Boolean) {
        // A channel with an empty id is never added.
        if (channel.id.isEmpty()) {
            return
        }
        // A channel equal to one already in a slot falls through to the warning below. With both
        // slots full a new channel is not added, but persist and refreshService still run.
        if (topChannel == null || !topChannel!!.channel.equals(channel)) {
            if (bottomChannel == null || !bottomChannel!!.channel.equals(channel)) {
                if (topChannel == null) {
                    // The channel connects here only while the radio is on; otherwise setOn
                    // connects it later. A newly filled top slot also becomes the monitored
                    // channel.
                    topChannel = createClientChannelFor(channel, topSpeaker)
                    if (on) {
                        topChannel!!.connect()
                    }
                    /*
                     * By default the top channel is always initially the monitored channel
                     */
                    reportTopChannelChanged()
                    monitoredChannel = topChannel
                    reportMonitoredChannelChanged()
                } else if (bottomChannel == null) {
                    bottomChannel = createClientChannelFor(channel, bottomSpeaker)
                    if (on) {
                        bottomChannel!!.connect()
                    }
                    reportBottomChannelChanged()
                }
                if (persist) {
                    saveChannels()
                }
                refreshService()
                return
            }
        }
        Log.w(TAG, "Channel " + channel.name + " is already active, ignoring select")
    }

    /**
     * Turn the radio on/off
     * @param newOn
     */
    fun setOn(newOn: Boolean) {
        var newOn = newOn
        // Calls made before the first dataRefreshed are ignored, so the saved power state cannot
        // be applied before the saved channels are restored.
        if (!initialDataLoaded) {
            return
        }
        if (!repo.hasACommsLicense()) {
            on = false
            return
        }
        // With no top channel the request is forced to true. For example, setOn(false) on an empty
        // radio leaves it on, and refreshService then stops the service because there is no top
        // channel.
        if (topChannel == null) {
            newOn = true
        }
        if (on == newOn) {
            return
        }
        on = newOn
        if (on) {
            // reloadData runs on a new thread so that turning the radio on does not wait for it.
            Thread({
                if (repo != null) {
                    repo.reloadData()
                }
            }).start()
            if (on) {
                if (topChannel != null) {
                    topChannel!!.connect()
                }
                if (bottomChannel != null) {
                    bottomChannel!!.connect()
                }
            }
        } else {
            if (topChannel != null) {
                topChannel!!.disconnect()
            }
            if (bottomChannel != null) {
                bottomChannel!!.disconnect()
            }
            // Clear QPB references
            if (topChannel != null) {
                // The quick playback buffer and timestamp are cleared when the radio turns off.
                // The listener is then told the resulting status so the overlay no longer offers
                // stale playback.
                topChannel!!.qpb.latestBuffer = ByteArray(0)
                topChannel!!.qpb.latestTransmissionTimestamp = null
                topChannel!!.connectionListener?.quickPlaybackStatusChanged(
                    topChannel!!,
                    topChannel!!.quickPlaybackStatus()
                )
            }
            if (bottomChannel != null) {
                bottomChannel!!.qpb.latestBuffer = ByteArray(0)
                bottomChannel!!.qpb.latestTransmissionTimestamp = null
                bottomChannel!!.connectionListener?.quickPlaybackStatusChanged(
                    bottomChannel!!,
                    bottomChannel!!.quickPlaybackStatus()
                )
            }
        }
        // Runs after every real change, starting or stopping the foreground notification. The
        // poweredOn value saved next is what the first dataRefreshed passes back into setOn.
        refreshService()
        // Save the new powered on state so it can be restored
        sharedPreferences.edit(commit = false) {
            putBoolean("poweredOn", on)
        }
        // Don't touch the overlay model if its missing.
        val listener = activeChannelListener
        if (listener != null) {
            listener.poweredOn.postValue(listener.core.on)
        }
    }

    /**
     * User has changed tone selections (enabled/muted)
     * @param channel
     */
    fun toneSelectionsChangedForChannel(channel: CommsChannel) {
        // The slot's ClientChannel is given the new CommsChannel object that carries the changed
        // tone selections, matched by equals. The top slot is checked before the bottom slot, and
        // the monitored slot is reported separately.
        if (topChannel != null && topChannel!!.channel.equals(channel)) {
            topChannel!!.channel = channel
            reportTopChannelChanged()
        } else if (bottomChannel != null && bottomChannel!!.channel.equals(channel)) {
            bottomChannel!!.channel = channel
            reportBottomChannelChanged()
        }
        if (monitoredChannel != null && monitoredChannel!!.channel.equals(channel)) {
            reportMonitoredChannelChanged()
        }
    }

    /**
     * On the first call, channels are created without connecting because on is still false; they
     * connect in the setOn call at the end. persist=false keeps the restore from rewriting the
     * stored values.
     */
    fun dataRefreshed(hasCommsLicenseChanged: Boolean, fromPersistence: Boolean) {
        if (!initialDataLoaded) {
            val prevMonitoredChannelId =
                sharedPreferences.getString("monitoredChannel", null)

            // The top slot is restored first. If the saved top channel no longer exists in the
            // repo, the saved bottom channel ends up in the top slot instead.
            val prevActiveTopChan = repo.getChannelById(
                sharedPreferences.getString("topChannel", null)
            )
            if (prevActiveTopChan != null) {
                this.selectChannel(prevActiveTopChan, false)
                if (sharedPreferences.getBoolean("topChannelMuted", false)) {
                    topChannel?.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Manual)
                }
            }

            val prevActiveBottomChan = repo.getChannelById(
                sharedPreferences.getString("bottomChannel", null)
            )
            if (prevActiveBottomChan != null) {
                this.selectChannel(prevActiveBottomChan, false)
                if (sharedPreferences.getBoolean("bottomChannelMuted", false)) {
                    bottomChannel?.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Manual)
                }
                // mark bottom channel as previous monitor if it was 'previously monitored' channel
                if (prevActiveBottomChan.id.equals(prevMonitoredChannelId)) {
                    this.monitoredChannel = bottomChannel
                    reportMonitoredChannelChanged()
                }
            }
        }

        activeChannelListener?.let {

            val channelsSubscribed = it.core.getChannelsCanJoin()
            it.channelsCanJoin.postValue(channelsSubscribed)

            it.overlayVisible.postValue(it.core.repo.hasACommsLicense())
        }
        // setOn(on) re-checks the license. Losing it forces on to false; otherwise the unchanged
        // value returns early.
        if (hasCommsLicenseChanged) {
            setOn(on)
        }
        // ensureAccessTo returns the same object updated in place, or null when access is gone.
        // For example, if top loses access and bottom keeps it, removeChannel promotes bottom into
        // topChannel; the !== check below then stops the same object from also being put back into
        // the bottom slot.
        var topChannelContainer = ensureAccessTo(topChannel, fromPersistence)
        var bottomChannelContainer = ensureAccessTo(bottomChannel, fromPersistence)

        if (topChannelContainer != null) {
            topChannel = topChannelContainer
            reportTopChannelChanged()
        } else if (topChannel != null) {
            removeChannel(topChannel!!)
        }

        if (bottomChannelContainer != null && bottomChannelContainer !== topChannel) {
            bottomChannel = bottomChannelContainer
            reportBottomChannelChanged()
        } else if (bottomChannel != null) {
            removeChannel(bottomChannel!!)
        }

        // The flag must be set before this setOn call, since setOn ignores every call until
        // initialDataLoaded is true.
        if (!initialDataLoaded) {
            initialDataLoaded = true
            // update power state now that data is loaded; done only once
            setOn(sharedPreferences.getBoolean("poweredOn", false))
        }
    }

    /**
     * Sign-out: both channels are disconnected and dropped, the radio is off, and the saved
     * channels and power state are cleared, so the next sign-in starts from its own saved state.
     */
    fun resetChannelsAndTurnOff() {
        // Channels are disconnected before their references are dropped. Clearing
        // initialDataLoaded makes the next dataRefreshed restore from saved state again, and
        // saveChannels with null slots removes the saved ids.
        topChannel?.disconnect()
        bottomChannel?.disconnect()
        topChannel = null
        bottomChannel = null
        monitoredChannel = null
        on = false
        initialDataLoaded = false
        saveChannels()
        sharedPreferences.edit(commit = false) {
            putBoolean("poweredOn", false)
        }
        refreshService()
        reportTopChannelChanged()
        reportBottomChannelChanged()
        reportMonitoredChannelChanged()
        activeChannelListener?.poweredOn?.postValue(false)
    }

    /**
     * fromPersistence skips the canJoinChannel check, and audio debug channels always skip it. On
     * success the RTCP identity is set to the member's name and userId. A null result means the
     * repo no longer has the channel or no member for it.
     */
    private fun ensureAccessTo(container: ClientChannel?, fromPersistence: Boolean): ClientChannel? {
        if (container == null) {
            return null
        }
        val channelId = container.channel.id
        val chan = repo.getChannelById(channelId)
        val member = repo.getMyMemberForChannel(container.channel)
        if (chan != null && member != null) {
            if (!fromPersistence && !member.canJoinChannel(chan.id) && chan !is AudioDebugModeUtil.AudioDebugChannel) {
                return null
            }
            container.channel = chan
            container.member = member
            val rtp = container.channelConnection
            val rtcpHandler = rtp?.rtcpHandler
            if (rtcpHandler != null) {
                val selfName = member.name
                val selfId = member.userId
                rtcpHandler.thisRtcpMember.name = selfName
                rtcpHandler.thisRtcpMember.cname = selfId
            }
            return container
        }
        return null
    }

    companion object {
        private const val TAG = "RadioCore"
    }
}
