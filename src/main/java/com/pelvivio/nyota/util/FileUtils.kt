/*
 * Holds stream and media helpers. copy moves bytes between streams. getFileAspectRatio reads
 * width, height and rotation from EXIF, falls back to MediaMetadataRetriever when any is missing,
 * and turns them into a width-to-height ratio, inverted for sideways rotation.
 * saveFileToMediaStore inserts an image or video row chosen by CameraMode, then streams the cached
 * capture into it with copy, removing the row if either stream cannot be opened. I/O failures go
 * to the caller's onError consumer and are not thrown.
 */
package com.pelvivio.nyota.util

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.contentValuesOf
import androidx.exifinterface.media.ExifInterface

import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.util.function.Consumer

import kotlin.math.abs

class FileUtils {
    companion object {
        /**
         * Any exception while reading or writing goes to onError instead of propagating; both
         * streams are closed in the finally block on success and failure alike, and close errors
         * are ignored.
         */
        fun copy(from: InputStream, to: OutputStream, onError: Consumer<Exception>) {
            try {
                val buf = ByteArray(4096)
                var len: Int

                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 4096 bytes.
                while ((from.read(buf).also { len = it }) > 0) {
                    to.write(buf, 0, len)
                }

                to.flush()
            } catch (ex: Exception) {
                onError.accept(ex)
            } finally {
                try {
                    from.close()
                    to.close()
                } catch (_: Exception) {

                }
            }
        }

        /**
         * Returns null for non-content schemes, when the descriptor cannot be opened, or when a
         * positive width and height cannot be found.
         */
        fun getFileAspectRatio(attachmentUri: Uri, contentResolver: ContentResolver): Float? {
            var result : Float? = null

            if (attachmentUri.scheme != ContentResolver.SCHEME_CONTENT) {
                return result
            }

            contentResolver.openFileDescriptor(attachmentUri, "r")?.use { pfd ->
                val fd = pfd.fileDescriptor

                // get orientation and dimensions from the EXIF data
                val exifOrientation = try {
                    ExifInterface(fd).run {
                        val rot = getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        // Flip and transpose orientations map to null, which sends the method to
                        // the MediaMetadataRetriever fallback even when EXIF has dimensions.
                        val degrees: Int? = when (rot) {
                            ExifInterface.ORIENTATION_NORMAL -> 0
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> null
                        }

                        // Get the image dimensions
                        val height = getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0).run {
                            // 0 is the default for an absent tag, so it is turned into null to
                            // mark the value as missing.
                            if (this > 0) {
                                this
                            } else null
                        }
                        val width = getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0).run {
                            if (this > 0) {
                                this
                            } else null
                        }

                        Triple(width, height, degrees)
                    }
                } catch (ex: Exception) {
                    Log.w("FileUtils", "getFileAspectRatio: Failed to get metadata via ExifInterface", ex)
                    Triple(null, null, null)
                }

                // The fallback runs if any of the three EXIF values is null; an ORIENTATION_NORMAL
                // image with both dimensions never reaches it.
                val exifData = if (exifOrientation.first == null
                    || exifOrientation.second == null
                    || exifOrientation.third == null
                    ) {
                    // values read before a failure are kept
                    var width: Int? = null
                    var height: Int? = null
                    var rot: Int? = null
                    try {
                        MediaMetadataRetriever().run {
                            try {
                                setDataSource(fd)
                                // toInt throws NumberFormatException on a non-numeric string,
                                // which the outer catch logs.
                                width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                                height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                                rot = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
                            } finally {
                                release()
                            }
                        }
                    } catch (ex: Exception) {
                        Log.w("FileUtils", "getFileAspectRatio: Failed to get aspect ratio via MediaMetadataRetriever", ex)
                    }
                    Triple(width, height, rot)
                } else exifOrientation

                val dims = exifData
                // Zero dimensions are excluded to avoid dividing by zero.
                if (dims.first != null && dims.second != null && dims.first != 0 && dims.second != 0) {
                    // Example: 4000 by 3000 gives 1.333; with rotation 90 the swap below gives
                    // 3000 / 4000 = 0.75.
                    var ratio = dims.first!!.toFloat() / dims.second!!.toFloat()

                    // swap the ratio if the orientation is sideways
                    val rot = dims.third
                    // Rotations other than 90 and 270, including null, keep the unswapped ratio.
                    if (rot == 90 || rot == 270) {
                        ratio = dims.second!!.toFloat() / dims.first!!.toFloat()
                    }
                    result = abs(ratio)
                }
            }

            return result
        }

        /**
         * Returns the new MediaStore Uri, or null if the row could not be inserted or a stream
         * could not be opened.
         */
        fun saveFileToMediaStore(context: Context,
                                 cameraMode: IncidentHubFragment.CameraMode,
                                 cacheFileUri: Uri,
                                 onError: Consumer<Exception>): Uri? {

            // PHOTO goes to the Images collection and every other CameraMode to Video; the display
            // name is the cache Uri's last path segment.
            val stableUri = when (cameraMode) {
                IncidentHubFragment.CameraMode.PHOTO -> context.contentResolver.insert(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android Q the primary external volume is named explicitly; older
                        // releases use the fixed external content Uri.
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    },
                    contentValuesOf(
                        MediaStore.MediaColumns.DISPLAY_NAME to cacheFileUri.lastPathSegment,
                        MediaStore.MediaColumns.DATE_ADDED to Instant.now().epochSecond
                    )
                )
                else -> context.contentResolver.insert(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    },
                    contentValuesOf(
                        MediaStore.MediaColumns.DISPLAY_NAME to cacheFileUri.lastPathSegment,
                        MediaStore.MediaColumns.DATE_ADDED to Instant.now().epochSecond
                    )
                )
            }

            // insert returns null when the provider refuses the row; nothing has been written yet.
            if (stableUri == null) {
                return null
            }

            context.contentResolver.openInputStream(cacheFileUri).use { fileIs ->
                if (fileIs == null) {
                    onError.accept(IOException("Cannot open cache location"))
                    // Deletes the empty row just inserted so no entry is left without content.
                    context.contentResolver.delete(stableUri, null, null)
                    return null
                }
                context.contentResolver.openOutputStream(stableUri).use { destOs ->
                    if (destOs == null) {
                        onError.accept(IOException("Cannot open output location"))
                        context.contentResolver.delete(stableUri, null, null)
                        return null
                    }

                    // copy reports failure only through onError, so stableUri is still returned
                    // after a failed copy.
                    copy(fileIs, destOs, onError)
                }
            }

            return stableUri
        }

    }
}
