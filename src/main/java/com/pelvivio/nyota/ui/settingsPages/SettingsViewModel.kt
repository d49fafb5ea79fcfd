/*
 * Backs the settings screens: it exposes agencies, active bridges and the disconnect-notification
 * flag as LiveData, and turns UI actions into calls on the shared settings core and its repo. The
 * view model registers itself as the repo's settings-data listener on creation and removes that
 * registration in onCleared. Each dataRefreshed call rebuilds and reposts the agency and bridge
 * lists. Writes run in viewModelScope coroutines on Dispatchers.IO, and most also send an
 * analytics event tagged with the owning agency when that agency can be found. Each method checks
 * core for null first and then does nothing, or returns empty or null.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.ActiveCommsSettingsCore
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.api.responses.ResFailure
import com.pelvivio.nyota.dataObjects.ActiveBridge
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.dataObjects.CurrentUpdateAttempt
import com.pelvivio.nyota.dataObjects.Tone
import com.pelvivio.nyota.dataObjects.ToneSelection
import com.pelvivio.nyota.util.AudioDebugModeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class SettingsViewModel : ViewModel(), ActiveCommsRepo.SettingsDataListener {

    /**
     * Built lazily from getAgenciesForSettings, so it must not be read before core is assigned in
     * init. A null core yields an empty list.
     */
    val agencies: MutableLiveData<ArrayList<CommsAgency>> by lazy { MutableLiveData(getAgenciesForSettings()) }
    /**
     * Holds a copy of the repo's bridges, or starts empty with no core. dataRefreshed replaces it
     * with a fresh copy rather than changing the posted list.
     */
    val activeBridges: MutableLiveData<ArrayList<ActiveBridge>> by lazy { MutableLiveData(ArrayList(core?.repo?.activeBridges() ?: emptyList())) }
    /**
     * Starts false and is then set in init from the current user's stored setting. It stays false
     * if the user or core is missing.
     */
    val wantsDisconnectNotifications: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Taken once from the module singleton. Null means settings are unavailable, and the methods
     * below check it before acting. JvmField exposes it as a plain field to Java callers.
     */
    @JvmField val core: ActiveCommsSettingsCore?
    var selectedBridge: ActiveBridge? = null
    var bridgeTimer: Timer? = null

    /**
     * What the bridge detail page shows about updating the bridge's software.
     */
    enum class BridgeManagementUpdateUIState {
        ShowNothing,
        ReadyForUpdate,
        UpdateInProgress,
        UpdateFailed,
        UpdateComplete
    }

    init {
        // Must run before anything touches agencies or activeBridges, because their lazy
        // initializers read core.
        core = ActiveCommsModule.getInstance().settingsCore
        // From here on the repo can call dataRefreshed on this object.
        core?.repo?.setSettingsDataListener(this)

        wantsDisconnectNotifications.postValue(core?.repo?.getMyUser()?.unexpectedDisconnectNotifications ?: false)
        // Touching agencies here forces its lazy creation, so the list is computed in the
        // initializer and then posted again.
        agencies.postValue(getAgenciesForSettings())
    }

    override fun onCleared() {
        // Passes null to the repo's listener setter before clearing, undoing the registration made
        // in init.
        core?.repo?.setSettingsDataListener(null)
        super.onCleared()
    }

    /**
     * Sends a member-added analytics event only when the channel's agency can be found. With no
     * core or no matching agency nothing is sent. The Action value may be null because the map
     * allows null values.
     */
    fun channelManagementMemberAdded(channel: CommsChannel, userAction: String?) {
        val core = core
        if (core == null) {
            return
        }
        val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
        val map = HashMap<String, String?>()
        map["Action"] = userAction
        map["Source"] = "App"
        val agency = analyticsListener.activeCommsRepo.getAgencyByChannelId(channel.id)
        if (agency.isPresent) {
            map["Channel Name"] = channel.name
            analyticsListener.sendCustomEvent("Comms/ROIP/Interface/MemberAdded", map, agency.get())
        }
    }

    /**
     * Maps the raw permission to an analytics label: speak_and_listen gives Listen and Speak, and
     * listen_only gives Listen Only. Any other value leaves the label empty, and the event is
     * still sent if the agency is found.
     */
    fun channelManagementMemberPermissionChanged(channel: CommsChannel, rawPermission: String) {
        var userAction = ""
        if (rawPermission == "speak_and_listen") {
            userAction = "Listen and Speak"
        }
        if (rawPermission == "listen_only") {
            userAction = "Listen Only"
        }
        val core = core
        if (core == null) {
            return
        }
        val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
        val map = HashMap<String, String>()
        map["Permission"] = userAction
        map["Source"] = "App"
        val agency = analyticsListener.activeCommsRepo.getAgencyByChannelId(channel.id)
        if (agency.isPresent) {
            map["Channel Name"] = channel.name
            analyticsListener.sendCustomEvent("Comms/ROIP/Interface/PermissionChanged", map, agency.get())
        }
    }

    /**
     * Rebuilds both lists from the repo each time rather than changing the lists already posted.
     */
    override fun dataRefreshed() {
        // Uses postValue so it is safe to call from a background thread
        agencies.postValue(getAgenciesForSettings())
        activeBridges.postValue(ArrayList(core?.repo?.activeBridges() ?: emptyList()))
    }

    /**
     * Keeps agencies where the user's own member can join channels or hasFlag returns true. An
     * agency with no myMember passes only through hasFlag. For example, agencies A (member can
     * join), B (no member, no flag) and C (flag set) yield [A, C]. Returns a new list on each
     * call.
     */
    fun getAgenciesForSettings() : ArrayList<CommsAgency> {
        val agencies = core?.let { core ->
            core.repo.agencies()
                    .filterTo(ArrayList()) { it.myMember?.canJoinChannels == true || it.hasFlag() }
        } ?: ArrayList()
        return ArrayList(ArrayList(agencies))
    }

    fun getAgencyById(agencyId: String): CommsAgency? {
        return core?.getAgencyById(agencyId)
    }

    /**
     * In audio debug mode the lookup uses only the debug channel list and skips permission checks.
     * Otherwise it returns the first channel with this id in an agency where the user's member may
     * join it. If the channel appears in agency A without permission and in agency B with it, B's
     * channel is returned. Returns null when no agency qualifies or core is missing.
     */
    fun getJoinableChannelById(channelId: String): CommsChannel? {
        val core = core
        if (core == null) {
            return null
        }

        if (core.repo.audioDebugModeEnabled()) {
            return AudioDebugModeUtil.channels().stream().filter{channel -> channelId == channel.id}.findFirst().orElse(null)
        }

        for (agency in core.repo.agencies()) {
            val channel = agency.channels.stream()
                    .filter { channel -> channelId == channel.id }
                    .findFirst()
            if (!channel.isPresent) {
                continue
            }
            if(agency.myMember?.canJoinChannel(channelId) != true) {
                continue
            }
            return channel.get()
        }
        return null
    }

    /**
     * Returns members of the channel's agency whose canJoinChannels is true and who hold no role
     * in this channel. An ActiveCommsApiException from the agency lookup, a missing agency or a
     * null core each give an empty list.
     */
    fun getLicensedMembersWithoutRolesInChannel(channel: CommsChannel) : ArrayList<CommsMember> {
        val channelId = channel.id
        val result: ArrayList<CommsMember> = try {
            val agency = core?.repo?.getAgencyByChannelId(channelId)
            if (agency?.isPresent == true) {
                 ArrayList(ArrayList(agency.get().members.filterTo(ArrayList()) { it.canJoinChannels == true }))
            } else {
                ArrayList()
            }
        } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
            ArrayList()
        }

        // Members holding any role for this channel, speak or listen, are dropped here.
        val filtered = result.filterTo(ArrayList()) { it.channelRoleForChannel(channelId) == null }

        return ArrayList(filtered)
    }

    // Refreshes the given bridge each time the timer fires
    private inner class RefreshBridgeTimerTask(
            private val activeBridge: ActiveBridge,
            private val successCallback: (ActiveBridge) -> Unit,
            private val errorCallback: (Exception) -> Unit
    ) : TimerTask() {

        /**
         * Reads mac and agency id from the bridge captured at construction, so every tick targets
         * that same bridge. The call only launches a coroutine, so the timer thread returns at
         * once.
         */
        override fun run() {
            val mac = activeBridge.mac
            val agencyId = activeBridge.accountAgencyId
            refreshBridgeByMac(mac, agencyId, successCallback, errorCallback)
        }
    }

    /**
     * The task that refreshes the bridge each time a timer runs it.
     */
    fun startRefreshingBridgeTask(bridge: ActiveBridge, onSuccess: (ActiveBridge) -> Unit, onError: (Exception) -> Unit): TimerTask =
        RefreshBridgeTimerTask(bridge, onSuccess, onError)

    /**
     * Only starts the fetch on Dispatchers.IO and returns. The result or error comes through the
     * callbacks handed to the core, and with no core neither callback is called.
     */
    fun fetchCurrentUpdateAttempt(bridge: ActiveBridge, onSuccess: (CurrentUpdateAttempt) -> Unit, onError: (Exception) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.fetchCurrentUpdateAttempt(bridge.mac, onSuccess, onError)
        }
    }

    /**
     * Hands the whole bridge to the core off the main thread, as fetchCurrentUpdateAttempt does.
     * With a null core no callback runs.
     */
    fun requestRemoteUpdate(bridge: ActiveBridge, onSuccess: (Any?) -> Unit, onError: (Exception) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.requestRemoteUpdate(bridge, onSuccess, onError)
        }
    }

    /**
     * Launches the core's refresh on Dispatchers.IO and returns at once. Nothing is posted from
     * here directly.
     */
    fun refreshData() {
        viewModelScope.launch(Dispatchers.IO) {
            core?.refresh()
        }
    }

    /**
     * Builds the three id lists the core expects, with the member placed in at most one. A null
     * role goes to none, speak_and_listen goes to speakAndListen, and listen_only goes to
     * listenOnly. Any other role string leaves all three lists empty, and the request is still
     * sent.
     */
    fun setChannelRole(channel: CommsChannel, member: CommsMember, role: String?, callback: (ResFailure) -> Unit) {
        val speakAndListen = ArrayList<String>()
        val listenOnly = ArrayList<String>()
        val none = ArrayList<String>()

        val memberId = member.id
        if (role == null) {
            none.add(memberId)
        }
        else {
            if (role == "speak_and_listen") {
                speakAndListen.add(memberId)
            }
            else {
                if (role == "listen_only") {
                    listenOnly.add(memberId)
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val channelId = channel.id
                val agencyId = channel.agencyId
                // The core reports null on success; only a failure reaches the callback
                core.setChannelRoles(channelId, agencyId, speakAndListen, listenOnly, none) { failure ->
                    if (failure != null) callback(failure)
                }
            }
        }
    }

    /**
     * The core receives the caller's callback unchanged, so when it runs and on which thread are
     * up to the core.
     */
    fun getCurrentlyMutedMembersInChannel(channel: CommsChannel, callback: (ArrayList<CommsMember>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val channelId = channel.id
                core.getMutedMembersInChannel(channelId, callback)
            }
        }
    }

    /**
     * Reports through a map with success and code keys. An unknown agency gives success false and
     * code agency-not-found. A completed mute gives success true with code unknown. An API error
     * carries its own code, or falls back to unknown when that code is null. The callback runs on
     * the IO coroutine, so UI callers must switch threads themselves.
     */
    fun muteMemberInChannel(channel: CommsChannel, member: CommsMember, callback: (HashMap<String, Any>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val agencyId = channel.agencyId
                val agency = core.getAgencyById(agencyId)
                if (agency == null) {
                    callback.invoke(hashMapOf("success" to false, "code" to "agency-not-found"))
                    return@launch
                }

                var wasSuccess = false
                var code = "unknown"
                try {
                    val agencyIdStr = agency.id
                    val channelId = channel.id
                    val memberId = member.id
                    core.repo.muteMember(agencyIdStr, channelId, memberId)
                    wasSuccess = true

                    // Reached only after muteMember returns without throwing.
                    ActiveCommsModule.getInstance().analyticsListener.sendForceMutedEvent(channel);
                } catch (apiErr: ActiveCommsRepo.ActiveCommsApiException) {
                    Log.e("SettingsCore", "ActiveCommsApiException while muting member", apiErr)
                    code = apiErr.code ?: code
                } catch (err: Exception) {
                    Log.e("SettingsCore", "Unknown error while muting member", err)
                    // code is already "unknown"
                }

                callback.invoke(hashMapOf("success" to wasSuccess, "code" to code))
            }
        }
    }

    /**
     * Mirrors muteMemberInChannel, using unmuteMember and the force-unmuted event, and fills the
     * result map the same way.
     */
    fun unmuteMemberInChannel(channel: CommsChannel, member: CommsMember, callback: (HashMap<String, Any>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val agencyId = channel.agencyId
                val agency = core.getAgencyById(agencyId)
                if (agency == null) {
                    callback.invoke(hashMapOf("success" to false, "code" to "agency-not-found"))
                    return@launch
                }

                var wasSuccess = false
                var code = "unknown"
                try {
                    val agencyIdStr = agency.id
                    val channelId = channel.id
                    val memberId = member.id
                    core.repo.unmuteMember(agencyIdStr, channelId, memberId)
                    wasSuccess = true

                    ActiveCommsModule.getInstance().analyticsListener.sendForceUnmutedEvent(channel);
                } catch (apiErr: ActiveCommsRepo.ActiveCommsApiException) {
                    Log.e("SettingsCore", "ActiveCommsApiException while unmuting member", apiErr)
                    code = apiErr.code ?: code
                } catch (err: Exception) {
                    Log.e("SettingsCore", "Unknown error while unmuting member", err)
                    // code is already "unknown"
                }

                callback.invoke(hashMapOf("success" to wasSuccess, "code" to code))
            }
        }
    }

    /**
     * The repo is told first. The analytics event then goes to the first agency whose tones
     * include the selection's tone id, and is skipped when no agency does.
     */
    fun onToneSelectionsChangedForChannel(channel: CommsChannel, toneSelection: ToneSelection) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                core.repo.onToneSelectionsChangedForChannel(channel)

                val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                val toneId = toneSelection.toneId
                // Agency that owns the selected tone
                val agency = analyticsListener.activeCommsRepo.agencies().stream()
                        .filter { agency -> agency.tones.any { it.id == toneId } }
                        .findFirst()
                if (agency.isPresent) {
                    val map = HashMap<String, String>()
                    map["Tone Name"] = toneSelection.name
                    MixpanelAnalyticsListener.setBooleanProp(map, "Tone Enabled", toneSelection.enabled)
                    analyticsListener.sendCustomEvent("Comms/ROIP/ToneDetection/TonesChanged", map, agency.get())
                }
            }
        }
    }

    /**
     * Only launches the core call on Dispatchers.IO, which lets RefreshBridgeTimerTask call it
     * from a timer thread without blocking. Results arrive through the callbacks.
     */
    fun refreshBridgeByMac(
            mac: String,
            accountAgencyId: String,
            successCallback: (ActiveBridge) -> Unit,
            errorCallback: (Exception) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.refreshBridge(mac, accountAgencyId, successCallback, errorCallback)
        }
    }

    /**
     * Subscribes or unsubscribes the agency, and sends analytics only if the core knows the
     * agency. It calls core.refresh() last, so the refresh runs after the subscription change.
     */
    fun setActiveBridgeEventNotifications(agencyId: String, isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                if (isEnabled) {
                    core.repo.subscribeToActiveBridgeEventNotifications(agencyId)
                }
                else {
                    core.repo.unsubscribeFromActiveBridgeEventNotifications(agencyId)
                }

                val agency = core.getAgencyById(agencyId)
                if (agency != null) {
                    val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                    val map = HashMap<String, String>()
                    MixpanelAnalyticsListener.setBooleanProp(map, "Enabled", isEnabled)
                    analyticsListener.sendCustomEvent("Comms/ROIP/Settings/NotificationSettings/RadioBridgeConnection", map, agency)
                }

                core.refresh()
            }
        }
    }

    /**
     * The repo is told first. The event then records channel.alertUnmutingEnabled as True or
     * False, so the channel's flag must already hold the new value when this is called.
     */
    fun setAlertUnmuting(channel: CommsChannel) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                core.repo.onAlertUnmutingChangedForChannel(channel)
                val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                val agency = analyticsListener.activeCommsRepo.getAgencyByChannelId(channel.id)
                if (agency.isPresent) {
                    val map = HashMap<String, String>()
                    map["Channel Name"] = channel.name
                    map["Enabled"] = if (channel.alertUnmutingEnabled) "True" else "False"
                    analyticsListener.sendCustomEvent("Comms/ROIP/ConditionalUnmuting/AlertUnmuting", map, agency.get())
                }
            }
        }
    }

    /**
     * The subscription uses the agencyId argument, while the analytics agency is looked up from
     * the channel id. The single channel id is wrapped in a list because the repo calls take a
     * list of ids.
     */
    fun setChannelActivityNotifications(channel: CommsChannel, agencyId: String, isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val channelId = channel.id
                val channelIds = ArrayList(listOf(channelId))
                if (isEnabled) {
                    core.repo.subscribeToChannelActivityNotifications(agencyId, channelIds)
                } else {
                    core.repo.unsubscribeFromChannelActivityNotifications(agencyId, channelIds)
                }
                val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                val agency = analyticsListener.activeCommsRepo.getAgencyByChannelId(channelId)
                if (agency.isPresent) {
                    val map = HashMap<String, String>()
                    map["Channel Name"] = channel.name
                    MixpanelAnalyticsListener.setBooleanProp(map, "Enabled", isEnabled)
                    analyticsListener.sendCustomEvent("Comms/ROIP/Settings/NotificationSettings/ChannelActivity", map, agency.get())
                }
                core.refresh()
            }
        }
    }

    /**
     * Takes prepared id lists, unlike setChannelRole, which builds them from one member. onError
     * fires only for a non-null failure.
     */
    fun setChannelRoles(channel: CommsChannel, speakAndListen: ArrayList<String>, listenOnly: ArrayList<String>, none: ArrayList<String>, onError: (ResFailure) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val channelId = channel.id
                val agencyId = channel.agencyId
                core.setChannelRoles(channelId, agencyId, speakAndListen, listenOnly, none) { failure ->
                    if (failure != null) onError(failure)
                }
            }
        }
    }

    /**
     * Follows the same order as setActiveBridgeEventNotifications: change the subscription, send
     * analytics if the agency is known, then refresh.
     */
    fun setChatMessageEventNotifications(agencyId: String, isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                if (isEnabled) {
                    core.repo.subscribeToIHChatMessageEventNotifications(agencyId)
                }
                else {
                    core.repo.unsubscribeFromIHChatMessageEventNotifications(agencyId)
                }

                val agency = core.getAgencyById(agencyId)
                if (agency != null) {
                    val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                    val map = HashMap<String, String>()
                    MixpanelAnalyticsListener.setBooleanProp(map, "Enabled", isEnabled)
                    analyticsListener.sendCustomEvent("Comms/ROIP/Settings/NotificationSettings/IHChatMessages", map, agency)
                }

                core.refresh()
            }
        }
    }

    /**
     * Updates the agency-wide flag in the repo, then sends analytics and refreshes as the other
     * notification setters do.
     */
    fun setNotificationsInAgency(agencyId: String, isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                core.repo.updateCanReceiveNotificationsForAgency(agencyId, isEnabled)
                val agency = core.getAgencyById(agencyId)
                if (agency != null) {
                    val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                    val map = HashMap<String, String>()
                    MixpanelAnalyticsListener.setBooleanProp(map, "Enabled", isEnabled)
                    analyticsListener.sendCustomEvent("Comms/ROIP/Settings/NotificationSettings/Agency", map, agency)
                }

                core.refresh()
            }
        }
    }

    /**
     * Subscribes by tone id wrapped in a one-item list. The analytics agency is the first one
     * whose tones contain that id, which is not looked up from agencyId.
     */
    fun setToneDetectionNotifications(tone: Tone, agencyId: String, isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                val toneId = tone.id
                val toneIds = ArrayList(listOf(toneId))
                if (isEnabled) {
                    core.repo.subscribeToToneDetectionNotifications(agencyId, toneIds)
                }
                else {
                    core.repo.unsubscribeFromToneDetectionNotifications(agencyId, toneIds)
                }

                val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                // Agency that owns the tone
                val agency = analyticsListener.activeCommsRepo.agencies().stream()
                        .filter { agency -> agency.tones.any { it.id == toneId } }
                        .findFirst()
                if (agency.isPresent) {
                    val map = HashMap<String, String>()
                    map["Tone Name"] = tone.name
                    MixpanelAnalyticsListener.setBooleanProp(map, "Enabled", isEnabled)
                    analyticsListener.sendCustomEvent("Comms/ROIP/Settings/NotificationSettings/ToneDetection", map, agency.get())
                }
                core.refresh()
            }
        }
    }

    /**
     * The analytics event is sent with a null agency because this setting belongs to the user. The
     * LiveData is posted outside the core check, so the switch shows the new value even when core
     * is null and nothing was saved.
     */
    fun updateWantsDisconnectNotifications(isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            core?.let { core ->
                core.repo.setDisconnectNotifications(isEnabled)
                val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
                val map = HashMap<String, String>()
                MixpanelAnalyticsListener.setBooleanProp(map, "Enabled", isEnabled)
                analyticsListener.sendCustomEvent("Comms/ROIP/Settings/NotificationSettings/UnexpectedDisconnect", map, null)
            }
            wantsDisconnectNotifications.postValue(isEnabled)
        }
    }
}
