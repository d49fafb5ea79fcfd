/*
 * Copies a file to a content URI through the resolver, then deletes the source and runs the
 * success callback. Any exception, including a missing output stream, goes to the error callback
 * instead.
 */
package com.pelvivio.nyota.ui.incidentHub

import android.content.ContentResolver
import android.net.Uri

import com.pelvivio.nyota.util.FileUtils

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.function.Consumer

internal suspend fun moveFileTo(file: File, resolver: ContentResolver, uri: Uri, errorCallback: Consumer<Exception>, successCallback: Runnable) {
    try {
        val input: InputStream = FileInputStream(file)
        val outputStream = resolver.openOutputStream(uri)
        // The input stream opened above is closed before throwing, as no copy takes place.
        if (outputStream == null) {
            input.close()
            throw Exception("Failed to create output stream")
        } else {
            FileUtils.copy(
                input, outputStream, errorCallback)
        }
        file.delete()
        successCallback.run()
    } catch (e: Exception) {
        errorCallback.accept(e)
    }
}
