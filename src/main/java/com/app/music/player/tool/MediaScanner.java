/*
 * Lazily created singleton that scans a batch of file paths through one MediaScannerConnection per
 * call, strictly one file at a time.
 */
package com.app.music.player.tool;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner {
    private static MediaScanner instance = null;

    private MediaScanner() { }

    public static synchronized MediaScanner getInstance() {
        if (instance == null) {
            instance = new MediaScanner();
        }
        return instance;
    }

    class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        final String[] paths;
        final MediaScannerConnection.OnScanCompletedListener listener;
        MediaScannerConnection connection;
        int index;
        MediaScanClient(String[] paths, MediaScannerConnection.OnScanCompletedListener listener) {
            this.paths = paths;
            this.listener = listener;
        }
        /**
         * Chains the scans: connecting scans paths[0], and each completion calls the listener and
         * then scans the next path. With two paths, the second completion finds index 2 and
         * disconnects; an empty array disconnects right after connecting.
         */
        void scanNext() {
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }
            // The MIME type is passed as null, so the scanner infers it from the file
            connection.scanFile(paths[index], null);
            index++;
        }
        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (listener != null) {
                listener.onScanCompleted(path, uri);
            }
            scanNext();
        }
    }

    public void scanFiles(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScanClient mediaScanClient = new MediaScanClient(paths, listener);
        try {
            // The application context keeps the connection from holding a shorter-lived context,
            // and the connection is stored in the client before connect() because the client's
            // callbacks use it.
            MediaScannerConnection connection = new MediaScannerConnection(context.getApplicationContext(), mediaScanClient);
            mediaScanClient.connection = connection;
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
