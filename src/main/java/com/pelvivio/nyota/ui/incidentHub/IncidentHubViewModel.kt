/*
 * Holds the state for one incident hub screen. It registers with the core and the comms repository
 * as their listener and tracks the shown hub by its alert numeric id. It publishes the hub, the
 * merged message list, the unread flag and the realtime connection state as LiveData. Screen
 * actions are delegated to the file-level helpers in this package, several on the IO dispatcher.
 * Listener callbacks update values with postValue. Until setHubByAlertId finds a hub, the hub is
 * null, and hub-specific actions either do nothing or report an error.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.content.ContentResolver
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvivio.nyota.IncidentHubCore
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.AvailableChatMessage
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.IncidentHub
import com.pelvivio.nyota.dataObjects.LocalChatMessage
import com.pelvivio.nyota.ui.ActiveCommsNavigator

import java.io.File
import java.util.function.Consumer
import java.util.function.Function
import java.util.stream.Collectors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IncidentHubViewModel(val core: IncidentHubCore) : ViewModel(), ActiveCommsRepo.IncidentHubDataListener {
    val navigator = ActiveCommsNavigator()
    /**
     * Starts from the core's connection state at first access; later changes come from
     * onRealtimeConnected and onRealtimeReconnecting.
     */
    val isRealtimeConnected: MutableLiveData<Boolean> by lazy {
        MutableLiveData(core.realtimeConnected)
    }
    val hub: MutableLiveData<IncidentHub> by lazy {
        MutableLiveData<IncidentHub>()
    }
    val messages: MutableLiveData<List<ChatMessage>> by lazy {
        MutableLiveData<List<ChatMessage>>()
    }
    val hasUnreadMessages: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    /**
     * The alert whose hub this model shows; hub updates for any other alert are ignored.
     */
    var alertNumericId: Int? = null
    /**
     * Cleared when a download started through downloadMedia ends, whether it succeeded or failed.
     */
    var downloadingMessage: String? = null
    /**
     * Agency of the current hub, looked up in setHubByAlertId; while it is null, no analytics
     * events are sent.
     */
    var agency: CommsAgency? = null

    /**
     * Registers for status and hub data callbacks, then publishes the current connection state at
     * once so observers have a value before the first callback.
     */
    init {
        core.statusListener = this
        core.activeCommsRepo?.setIncidentHubDataListener(this)
        if (core.realtimeConnected) {
            onRealtimeConnected()
        } else {
            onRealtimeReconnecting()
        }
    }

    fun deleteLocalMessage(message: ChatMessage, includePending: Boolean) {
        if (message is LocalChatMessage) {
            // Pending messages are kept unless includePending is set.
            if (message.state !== LocalChatMessage.State.PENDING || includePending) {
                viewModelScope.launch(Dispatchers.IO) {
                    core.activeCommsRepo.deleteLocalMessage(message)
                }
            }
        }
    }
    /**
     * Builds the shown list from the repository's remote and local messages for the hub's chat
     * room, sorted by the messages' natural order. The list is empty when no hub is set or the
     * room has no entries.
     */
    val sortedMessages: List<ChatMessage>
        get() {
            if (hub.value == null) return emptyList()
            val hubValue = hub.value
            val activeCommsMessages: List<ChatMessage> = if (hubValue == null) {
                ArrayList()
            } else {
                val remoteChatMessages = core.activeCommsRepo.messages()[hubValue.chatRoomId] ?: ArrayList()
                val localChatMessages = core.activeCommsRepo.localMessages()[hubValue.chatRoomId] ?: ArrayList()
                val activeCommsMessages = ArrayList<ChatMessage>()
                activeCommsMessages.addAll(
                    remoteChatMessages.stream()
                        .map(Function { m: AvailableChatMessage -> m as ChatMessage })
                        .collect(Collectors.toList())
                )
                activeCommsMessages.addAll(localChatMessages)
                activeCommsMessages
            }
            // Sorted order, keeping only the first message for each id
            val sortedList = activeCommsMessages.sorted()
            val sortedMessages: MutableList<ChatMessage> = ArrayList()
            val messageIds: MutableSet<String> = HashSet()
            // The list is already sorted, so when a remote and a local copy share an id, the one
            // that sorts earlier is kept. For example, two entries with id "a" leave only the
            // first in sorted order.
            for (m in sortedList) {
                if (!messageIds.contains(m.id)) {
                    sortedMessages.add(m)
                    messageIds.add(m.id!!)
                }
            }
            return sortedMessages
        }

    /**
     * Shows the messages held for the hub, then asks the server for the current ones, which arrive
     * through messagesUpdated. Blocking: runs off the main thread.
     */
    fun loadMessages() {
        messages.postValue(sortedMessages)
        val hubValue = hub.value ?: return
        try {
            core.activeCommsRepo.getChatMessages(hubValue)
        } catch (e: Exception) {
            Log.e("IncidentHubViewModel", "loadMessages: failed to fetch chat messages", e)
        }
    }

    /**
     * The text goes out on the IO dispatcher; a failure other than an API error reaches onError.
     */
    suspend fun sendChatMessage(text: String, onError: (Exception) -> Unit) {
        try {
            withContext(Dispatchers.IO) { sendMessage(this@IncidentHubViewModel, text) }
        } catch (e: Exception) {
            onError(e)
        }
    }

    suspend fun sendRichMediaMessage(uri: Uri, resolver: ContentResolver, cacheDir: File, mimeType: String,
                                     errorCallback: Consumer<Exception>, adapter: ChatMessageRecyclerViewAdapter) {
        uploadFile(uri, resolver, cacheDir, errorCallback, mimeType, this, adapter)
    }

    suspend fun resendTextMessage(message: ChatMessage) {
        resendTextMessage(this, message)
    }

    suspend fun resendRichMediaMessage(message: ChatMessage, errorCallback: Consumer<Exception>, adapter: ChatMessageRecyclerViewAdapter) {
        resendRichMediaMessage(message, errorCallback, this, adapter)
    }

    /**
     * Once the download ends, either way, another message may be downloaded.
     */
    suspend fun downloadMedia(message: ChatMessage, onDownloaded: Consumer<HashMap<String, Any?>>, onError: Consumer<Exception>) {
        downloadMedia(this, message, { downloadingMessage = null }, onDownloaded, onError)
    }

    /**
     * Moves a downloaded file to the place the user picked; runs on the IO dispatcher.
     */
    fun moveFileTo(file: File, resolver: ContentResolver, uri: Uri, errorCallback: Consumer<Exception>, successCallback: Runnable) {
        viewModelScope.launch(Dispatchers.IO) {
            com.pelvivio.nyota.ui.incidentHub.moveFileTo(file, resolver, uri, errorCallback, successCallback)
        }
    }

    fun cancelUpload(message: LocalChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {
            cancelUpload(this@IncidentHubViewModel, message)
        }
    }

    override fun incidentHubUpdated(updatedHub: IncidentHub) {
        // Updates are dropped before any alert is set and for other alerts. The hub counts as
        // unread when its last sent time is after its last read time.
        if (alertNumericId != null && updatedHub.alertNumericId == alertNumericId) {
            hub.postValue(updatedHub)
            hasUnreadMessages.postValue(updatedHub.lastMessageSent.isAfter(updatedHub.lastMessageRead))
        }
    }

    override fun incidentHubsUpdated(incidentHubs: ArrayList<IncidentHub>) {
        // A list that lacks the current alert's hub changes nothing.
        val updatedHub = incidentHubs.find { it.alertNumericId == alertNumericId }
        updatedHub?.let {
            incidentHubUpdated(it)
        }
    }

    override fun messagesUpdated() {
        messages.postValue(sortedMessages)
    }

    fun onRealtimeConnected() {
        isRealtimeConnected.postValue(true)
        // Messages are fetched again after a connection only when a hub is loaded; the fetch runs
        // on IO and its exceptions are dropped.
        if (hub.value != null) {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    hub.value?.let { core.activeCommsRepo.getChatMessages(it) }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun onRealtimeReconnecting() {
        isRealtimeConnected.postValue(false)
    }

    fun setHubByAlertId(alertId: Int) {
        // Switching to a different alert clears the hub, agency and messages first, so the
        // previous alert's data is cleared; passing the same id again keeps them.
        if (alertNumericId == null || alertNumericId != alertId) {
            alertNumericId = alertId
            // LiveData.setValue must run on the main thread, so this method must be called there.
            hub.setValue(null)
            agency = null
            messages.postValue(emptyList())
        }
        // Searches the repository's cached hubs; because of findAny, if several hubs share this
        // alert id, any one of them may be picked.
        val matchingHub = core.activeCommsRepo
            .incidentHubs().stream()
            .filter { hub: IncidentHub -> hub.alertNumericId == alertId }
            .findAny()
            .map(Function<IncidentHub, IncidentHub> { it })
            .orElse(null)
        if (matchingHub != null) {
            // An agency id with no match leaves agency null.
            agency = core.activeCommsRepo.agencies().stream().filter { a: CommsAgency -> a.id == matchingHub.agencyId }
                .findFirst().orElse(null)
            hub.setValue(matchingHub)
            incidentHubUpdated(matchingHub)
        }
    }
}
