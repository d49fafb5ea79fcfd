/*
 * Streams a file as an OkHttp request body and reports upload percentage on a chat message.
 * writeTo reads the file in 2048-byte chunks and, before writing each one, posts a ProgressUpdater
 * to the main thread. The updater stores the percentage on the shared LocalChatMessage and redraws
 * that message's row. The listener must be a ChatMessageRecyclerViewAdapter, because the updater
 * casts it to one.
 */
package com.pelvivio.nyota.api;

import android.os.Handler;
import android.os.Looper;

import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.ui.incidentHub.ChatMessageRecyclerViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public final class ProgressRequestBody extends RequestBody {
    private final String contentType;
    private final File mFile;
    private final NetworkProgressListener mListener;
    private final LocalChatMessage message;
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public final class ProgressUpdater implements Runnable {
        private final long mUploaded;
        private final long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }
        @Override
        public final void run() {
            // Multiplying by 100 before the long division keeps small ratios from flooring to
            // zero: 4096 of 10000 bytes gives 40.
            message.progress = (int) (100 * mUploaded / mTotal);
            // the listener is the chat adapter; refresh the row showing this message
            ChatMessageRecyclerViewAdapter adapter = (ChatMessageRecyclerViewAdapter) mListener;
            // The message is found with indexOf; if the list no longer holds it, the progress is
            // still stored but nothing is redrawn.
            int index = adapter.mValues.indexOf(message);
            if (index > -1) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    public ProgressRequestBody(final File file, String contentType, LocalChatMessage message, final NetworkProgressListener listener) {
        this.contentType = contentType;
        mFile = file;
        mListener = listener;
        this.message = message;
    }

    @Override
    public final MediaType contentType() {
        final String mediaType = contentType + "/*";
        MediaType mediaTypeObject = null;
        try {
            mediaTypeObject = MediaType.get(mediaType);
        } catch (IllegalArgumentException e) {
            mediaTypeObject = null;
        }
        return mediaTypeObject;
    }

    @Override
    public final long contentLength() {
        return mFile.length();
    }


        @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        long uploaded = 0;

        try (FileInputStream in = new FileInputStream(mFile)) {
            // Bound to the main looper so updates touch the adapter on the UI thread, not the
            // thread running writeTo.
            Handler handle = new Handler(Looper.getMainLooper());
            int read;

            while ((read = in.read(buffer)) != -1) {
                // update progress on UI thread
                final ProgressUpdater progressUpdater = new ProgressUpdater(uploaded, fileLength);
                // The update is posted before uploaded grows, so the first report is 0% and the
                // last one reflects bytes before the final chunk.
                handle.post(progressUpdater);

                uploaded += read;
                sink.write(buffer, 0, read);
            }
        }
    }
}
