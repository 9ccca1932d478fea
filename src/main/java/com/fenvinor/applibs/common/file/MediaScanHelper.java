/*
 * Asks the Android media scanner to scan one file path with a given MIME type. The constructor
 * stores the target, connect() opens the connection, the connected callback starts the scan, and
 * the completion callback disconnects.
 */
package com.fenvinor.applibs.common.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public MediaScanHelper(Context context, String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        connection = new MediaScannerConnection(context, this);
    }

    public void connect() {
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, final Uri uri) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
