/*
 * Copies user-picked content into the cache directory and posts it as a rich media message in the
 * current hub, with upload progress going to the adapter. For content-scheme URIs, the file name
 * comes from the provider's display name; otherwise it is "upload". Images and videos also get an
 * aspect ratio. Success is reported to analytics when the repository returns a message and an
 * agency is known. Every exception goes to the error callback; payload-too-large API errors are
 * also reported, with the file type derived from the MIME type.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.ChatMessage
import com.pelvivio.nyota.util.FileUtils

import java.io.File
import java.io.FileOutputStream
import java.util.function.Consumer

internal suspend fun uploadFile(uri: Uri, resolver: ContentResolver, cacheDirectory: File, errorCallback: Consumer<Exception>, mimeType: String, model: IncidentHubViewModel, listener: ChatMessageRecyclerViewAdapter) {
    try {
        // Kept for URIs that are not content URIs and when the query returns no row.
        var fileName = "upload"
        if (uri.scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            val cursor = resolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                // Only the last path segment, so the name cannot point outside the cache directory
                fileName = File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).name
            }
            cursor?.close()
        }
        val uploadFile = File(cacheDirectory, fileName)
        // If a file of that name is already cached, createNewFile leaves it, and the stream below
        // overwrites its contents.
        uploadFile.createNewFile()
        val input = resolver.openInputStream(uri)
        if (input != null) {
            FileUtils.copy(input, FileOutputStream(uploadFile), errorCallback)
        } else {
            errorCallback.accept(Exception("Could not open input stream"))
            return
        }
        var aspectRatio: Float? = null
        // This is a substring test, so types such as "image/png" or "video/mp4" qualify.
        if (mimeType.contains("image") || mimeType.contains("video")) {
            aspectRatio = FileUtils.getFileAspectRatio(uri, resolver)
        }
        val core = model.core
        val hubValue = model.hub.value
            ?: throw ActiveCommsRepo.ActiveCommsApiException("Unable to find Incident Hub", ActiveCommsRepo.ActiveCommsApiException.ENTITY_NOT_FOUND_ERROR)
        val message = core.activeCommsRepo.createRichMediaMessage(hubValue, uploadFile, fileName, mimeType, aspectRatio, listener)
        if (message != null) {
            val agency = model.agency
            if (agency != null) {
                val props = HashMap<String, String>()
                props["Type"] = MixpanelAnalyticsListener.analyticsFileTypeFromFileType(message.fileType)
                MixpanelAnalyticsListener.setBooleanProp(props, "Message Resent", false)
                ActiveCommsModule.getInstance().analyticsListener.sendCustomEvent("Comms/ContextualComms/AlertChat/MessageSent", props, agency)
            }
        }
    } catch (e: Exception) {
        if (e is ActiveCommsRepo.ActiveCommsApiException) {
            // Here the file type comes from the MIME type, because no message object exists when
            // the send fails.
            if (e.code == ActiveCommsRepo.ActiveCommsApiException.PAYLOAD_TOO_LARGE_ERROR && e.message != null) {
                val agency = model.agency
                if (agency != null) {
                    ActiveCommsModule.getInstance().analyticsListener.sendMessageTooLargeEvent(ChatMessage.getFileTypeFromMime(mimeType), e.message!!, agency)
                }
            }
        }
        errorCallback.accept(e)
    }
}
